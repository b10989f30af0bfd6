/*
 * Handles the server's reply to an AppListReporter request. A JSON body whose success field is the
 * string true triggers handleReportSuccess; every other outcome only logs. finishRequest runs
 * after both success and failure so the reporter can start another request.
 */
package com.gartetec.ads.core;

import android.content.Context;

import com.gartetec.utils.http.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class AdStartCallback extends ResponseCallback {
    
    final AppListReporter manager;
    private final Context context;
    
    AdStartCallback(AppListReporter manager, Context context) {
        super();
        this.manager = manager;
        this.context = context;
    }
    
    @Override
    public final void onFailure(Throwable error, String response) {
        AdLogger.logEntry();
        AppListReporter.finishRequest(this.manager);
    }

    @Override
    public final void onSuccess(String responseString) {
        // A body that is not JSON, lacks success, or holds any other value is logged and not
        // treated as reported; finishRequest below still runs.
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            if (jsonObject.has("success")) {
                String value = jsonObject.getString("success");
                if (value.equals("true")) {
                    AdLogger.logEntry();
                    AppListReporter.handleReportSuccess(this.manager, this.context);
                } else {
                    AdLogger.logEntry();
                }
            } else {
                AdLogger.logEntry();
            }
        } catch (JSONException e) {
            AdLogger.warning("Parse alist to json object exception");
        }
        
        AppListReporter.finishRequest(this.manager);
    }

}
