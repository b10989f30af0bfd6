package com.gartetec.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartetec.ads.WSAdBanner;
import com.gartetec.ads.activities.WSAdActivity;
import com.gartetec.ads.core.AdHolder;
import com.gartetec.ads.core.InterstitialManager;
import com.gartetec.ads.core.PrefStore;
import com.gartetec.stub.AdServerStub;
import com.gartetec.utils.SdCardFileUtils;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the example host under Robolectric against the stand-in ad server: prints what the banner
 * asked for, what the server answered, and what following each link of the banner page did.
 * Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostRun {
	private static final String REPORT_CIPHER = "WURARA4XHUFYW1pRFkVQSUdAW0pfH1NbWRtTV0NeUVgbTgAeWVpAUUpBRVlAXVVUHUNVV1tGXFdD";

	@Test
	public void run() throws Exception {
		AdServerStub server = new AdServerStub(Integer.getInteger("example.port", 0)).start();
		System.setProperty("wsad.banner_url", server.url("/banner"));
		System.setProperty("wsad.request_url", server.url("/request"));
		System.setProperty("wsad.applist_url", server.url("/applist"));
		System.setProperty("wsad.cipher." + REPORT_CIPHER, server.url("/report"));
		try {
			ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
			idle();
			WSAdBanner banner = host.banner;
			WebView web = (WebView) banner.getChildAt(0);
			WebViewClient client = shadowOf(web).getWebViewClient();
			String bannerUrl = shadowOf(web).getLastLoadedUrl();
			say("banner asked for " + bannerUrl);
			say("  wsinfo: " + AdServerStub.decode(AdServerStub.parseQuery(URI.create(bannerUrl).getRawQuery()).get("wsinfo")));
			String page = fetch(bannerUrl);
			client.onPageFinished(web, bannerUrl);
			say("server answered with the banner page; banner " + shown(banner));
			Matcher link = Pattern.compile("<a href=\"([^\"]+)\">([^<]+)</a>").matcher(page);
			while (link.find()) {
				String url = link.group(1).replace("&amp;", "&");
				say("follow link '" + link.group(2) + "': " + url);
				boolean taken = client.shouldOverrideUrlLoading(web, url);
				idle();
				say("  taken by the library: " + taken + "; banner " + shown(banner) + "; did=" + new PrefStore(host).getString("did")
						+ " udid=" + new PrefStore(host).getString("udid") + " sd card wsdt/data=" + SdCardFileUtils.readFromSdCard("data", "wsdt"));
				AdHolder holder = InterstitialManager.getInstance().getInterstitial(web.hashCode());
				if (holder != null && !holder.isReady()) {
					say("  interstitial page preloading: " + holder.getExtras().getString("url"));
					WebView preloaded = (WebView) holder.getWebView().getChildAt(0);
					shadowOf(preloaded).getWebChromeClient().onProgressChanged(preloaded, 100);
					idle();
				}
				showStartedActivities(server);
			}
			say("the stand-in server received:");
			for (AdServerStub.Hit hit : server.hits()) {
				say("  " + hit);
			}
		} finally {
			server.stop();
		}
	}

	private void showStartedActivities(AdServerStub server) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				say("  opens the browser at " + intent.getData());
				continue;
			}
			Bundle extras = intent.getExtras();
			StringBuilder text = new StringBuilder();
			for (String key : extras.keySet()) {
				text.append(' ').append(key).append('=').append(extras.get(key));
			}
			say("  starts WSAdActivity:" + text);
			ActivityController<WSAdActivity> ad = Robolectric.buildActivity(WSAdActivity.class, intent).setup();
			idle();
			View content = ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0);
			say("    it shows " + (content == null ? "nothing" : content.getClass().getSimpleName())
					+ (ad.get().isFinishing() ? " and finishes" : ""));
			if ("interstitial".equals(extras.getString("display"))) {
				long end = System.currentTimeMillis() + 5000;
				while (server.hits("/report").isEmpty() && System.currentTimeMillis() < end) {
					Thread.sleep(20);
				}
				idle();
			}
			ad.pause().stop().destroy();
			idle();
			say("    closed");
		}
	}

	private static String shown(View banner) {
		return banner.getVisibility() == View.VISIBLE ? "shown" : "hidden";
	}

	private static String fetch(String url) throws Exception {
		InputStream input = new URL(url).openStream();
		try {
			return new String(input.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			input.close();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void say(String line) {
		System.out.println(line);
	}
}
