/*
 * Sends in-app broadcasts and registers receivers for them, using action names built from a fixed
 * package prefix with an optional numeric session id in between. Senders and receivers must build
 * the same name for a broadcast to arrive. Every context passed in is cast to Activity.
 */
package com.gartetec.ads.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class BroadcastManager {
    
    private Context context = null;
    /**
     * Middle segment of scoped action names; 0 when the single-argument constructor is used.
     */
    private int sessionId = 0;
    
    public BroadcastManager(Context context) {
        this.context = context;
    }
    
    public BroadcastManager(Context context, int sessionId) {
        this.context = context;
        this.sessionId = sessionId;
    }
    
    /**
     * Registers on the wrapped Activity and returns the receiver so the caller can unregister it.
     * Example: sessionId 7 with action bannerFadeout gives prefix + 7.bannerFadeout, which matches
     * sendScopedBroadcast(context, 7, "bannerFadeout").
     */
    public final BroadcastReceiver registerScopedReceiver(String action, CloseListener listener) {
        String fullAction = "com.gartetec.ads." + sessionId + "." + action;
        ScopedActionReceiver receiver = new ScopedActionReceiver(this, fullAction, listener);
        ((Activity) this.context).registerReceiver(receiver, new IntentFilter(fullAction));
        AdLogger.logEntry();
        return receiver;
    }
    
    /**
     * Unscoped names carry no session id, so one send reaches every receiver registered for that
     * action.
     */
    public final BroadcastReceiver registerGlobalReceiver(String action, CloseListener listener) {
        String fullAction = "com.gartetec.ads." + action;
        GlobalActionReceiver receiver = new GlobalActionReceiver(this, fullAction, listener);
        ((Activity) this.context).registerReceiver(receiver, new IntentFilter(fullAction));
        AdLogger.logEntry();
        return receiver;
    }
    
    /**
     * dispatchAd passes the banner view's hash as sessionId, so only receivers registered with
     * that same hash get the intent.
     */
    public static void sendScopedBroadcast(Context context, int sessionId, String action) {
        String fullAction = "com.gartetec.ads." + sessionId + "." + action;
        Intent intent = new Intent();
        intent.setAction(fullAction);
        ((Activity) context).sendBroadcast(intent);
        AdLogger.logEntry();
    }
    
    public static void sendGlobalBroadcast(Context context, String action) {
        String fullAction = "com.gartetec.ads." + action;
        Intent intent = new Intent();
        intent.setAction(fullAction);
        ((Activity) context).sendBroadcast(intent);
        AdLogger.logEntry();
    }

}
