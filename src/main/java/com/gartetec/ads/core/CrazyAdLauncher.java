/*
 * Runnable posted by AdCommandHandler for crazy ads. It starts WSAdActivity with the prepared
 * Bundle as extras, so the launch happens after the posting method returns.
 */
package com.gartetec.ads.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gartetec.ads.activities.WSAdActivity;

final class CrazyAdLauncher implements Runnable {
    
    private final Context context;
    private final Bundle bundle;
    final AdCommandHandler owner;
    
    CrazyAdLauncher(AdCommandHandler owner, Context context, Bundle bundle) {
        this.owner = owner;
        this.context = context;
        this.bundle = bundle;
    }
    
    @Override
    public final void run() {
        Intent intent = new Intent();
        intent.setClass(this.context, WSAdActivity.class);
        intent.putExtras(this.bundle);
        // No new-task flag is added, so context has to be one that can start activities directly,
        // such as an Activity.
        this.context.startActivity(intent);
    }

}
