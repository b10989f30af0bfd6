package com.gartetec.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.gartetec.ads.WSAdBanner;
import com.gartetec.ads.core.AdClient;
import com.gartetec.utils.DisplayUtils;

/**
 * Example host app screen: it sets its app id and holds a 50 dp WSAdBanner at the bottom.
 */
public class ExampleHostActivity extends Activity {
	WSAdBanner banner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AdClient(this).setAppId("example-app");
		FrameLayout root = new FrameLayout(this);
		banner = new WSAdBanner(this);
		banner.setGravity(Gravity.BOTTOM);
		root.addView(banner, new FrameLayout.LayoutParams(-1, (int) DisplayUtils.dpToPx(50, this), Gravity.BOTTOM));
		setContentView(root);
	}

	@Override
	protected void onDestroy() {
		banner.destroy();
		super.onDestroy();
	}
}
