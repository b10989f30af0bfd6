/*
 * Response handler for InterstitialManager.reportImpression. Every outcome, whether failure,
 * success true, any other body or unparsable JSON, only writes a log entry and changes no state.
 */
package com.gartetec.ads.core;

import com.gartetec.utils.http.ResponseCallback;

import org.json.JSONObject;

final class ImpressionCallback extends ResponseCallback {

    final InterstitialManager outer;
    
    ImpressionCallback(InterstitialManager interstitialManager) {
        this.outer = interstitialManager;
    }

    @Override
    public final void onFailure(Throwable error, String response) {
        AdLogger.logEntry();
    }

    @Override
    public final void onSuccess(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Success needs a success field whose string value is true; otherwise control falls
            // through to the final log call.
            if ((jsonObject.has("success")) && (jsonObject.getString("success").equals("true"))) {
                AdLogger.logEntry();
                return;
            }
        } catch (Exception e) {
            AdLogger.logEntry();
        }
        AdLogger.logEntry();
    }

}
