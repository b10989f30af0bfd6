/*
 * Carries one decoded ad command together with the context, view and flags it arrived with.
 * AdCommandHandler can dispatch it now, or keep it on its pending stack and dispatch it later.
 */
package com.gartetec.ads.core;

import android.content.Context;
import android.view.View;

import java.util.List;

import org.json.JSONObject;

final class CommandParams {
    
    Context context;
    View view;
    int viewHash;
    JSONObject command;
    boolean closeAll;
    /**
     * The decoded wsinfo name/value pairs, searched for appid and impression_id by interstitial
     * entries.
     */
    List commands;
    
    final AdCommandHandler owner;
    
    CommandParams(AdCommandHandler owner) {
        this.owner = owner;
        this.context = null;
        this.view = null;
        this.viewHash = 0;
        this.command = null;
        this.closeAll = false;
        this.commands = null;
    }

}
