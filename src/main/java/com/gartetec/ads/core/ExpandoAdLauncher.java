/*
 * Runnable posted by AdCommandHandler for expando ads. It adds a position to the prepared Bundle
 * and starts WSAdActivity with it. The position comes from the banner's gravity when the view is a
 * WSAdBanner, and is Gravity.BOTTOM otherwise.
 */
package com.gartetec.ads.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.gartetec.ads.WSAdBanner;
import com.gartetec.ads.activities.WSAdActivity;

final class ExpandoAdLauncher implements Runnable {
    
    private final Bundle bundle;
    private final View view;
    private final Context context;
    final AdCommandHandler owner;
    
    ExpandoAdLauncher(AdCommandHandler owner, View view, Bundle bundle, Context context) {
        this.owner = owner;
        this.view = view;
        this.bundle = bundle;
        this.context = context;
    }
    
    @Override
    public final void run() {
        // Position is read when run rather than when constructed, so it reflects the banner's
        // gravity at launch time; the shared Bundle is changed in place.
        if (WSAdBanner.class.isInstance(this.view)) {
            WSAdBanner banner = (WSAdBanner)this.view;
            this.bundle.putInt("position", banner.getGravity());
        } else {
            this.bundle.putInt("position", Gravity.BOTTOM);
        }
        
        Intent intent = new Intent();
        intent.setClass(this.context, WSAdActivity.class);
        intent.putExtras(this.bundle);
        this.context.startActivity(intent);
    }

}
