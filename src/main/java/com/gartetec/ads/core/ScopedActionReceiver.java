/*
 * Receiver created by BroadcastManager.registerScopedReceiver; it calls its CloseListener when an
 * intent carrying its session-scoped action arrives.
 */
package com.gartetec.ads.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScopedActionReceiver extends BroadcastReceiver {
    
    private final String action;
    private final CloseListener callback;
    
    final BroadcastManager owner;
    
    ScopedActionReceiver(BroadcastManager owner, String action, CloseListener listener) {
        super();
        this.owner = owner;
        this.action = action;
        this.callback = listener;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Matches the exact full action, which includes the session id, so broadcasts for other
        // sessions never trigger the callback.
        if (action.equals(intent.getAction())) {
            AdLogger.logEntry();
            callback.onBroadcast();
        }
    }

}
