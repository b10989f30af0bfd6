/*
 * Turns an encoded ad command carried in a request's wsinfo parameter into on-screen ad actions.
 * processCommands base64-decodes that value and XORs it with a key, reads the result as a query
 * string, and parses its cmd entry as JSON. It stores any device identifiers found under save,
 * then hands a CommandParams to dispatchAd and to the error check. dispatchAd either acts on each
 * wsad entry at once or, while an ad activity is visible over a banner, pushes the whole command
 * onto pendingCommands for showNextPending to replay later. The same codec is also used to pad,
 * rewrite and build wsinfo values.
 */
package com.gartetec.ads.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.gartetec.ads.WSAdBanner;
import com.gartetec.ads.activities.WSAdActivity;
import com.gartetec.utils.DisplayUtils;
import com.gartetec.utils.StringCodec;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one shared instance holds the pending-command stack, so callers go through getInstance; the
 * constructor is private.
 */
public class AdCommandHandler {

    /**
     * volatile lets the double-checked locking in getInstance hand a fully built object to other
     * threads.
     */
    private static volatile AdCommandHandler instance = null;
    /**
     * Key shared by encrypt and decrypt, decoded once when the class loads.
     */
    private static String encryptionKey = StringCipher.decrypt("DG4ef0F6dH0JAU0LSABj");
    /**
     * Commands deferred while an ad activity is visible; being a Stack, the most recently deferred
     * one is replayed first.
     */
    private Stack pendingCommands = new Stack();

    private AdCommandHandler() {
    }

    /**
     * The first check skips locking once the instance exists; the second, under the class lock,
     * stops two threads that both saw null from each creating one.
     */
    public static AdCommandHandler getInstance() {
        if (instance == null) {
            synchronized (AdCommandHandler.class) {
                if (instance == null) {
                    instance = new AdCommandHandler();
                }
            }
        }

        return instance;
    }

    /**
     * Returns true if a wsad entry reported itself shown or a known error code was handled.
     * Returns false when wsinfo is absent, cannot be parsed, or holds no valid cmd JSON. viewHash
     * keys scoped broadcasts and interstitials, and closeAll makes full-screen ads close open ad
     * activities first.
     */
    public final boolean processCommands(Context context, View view, int viewHash, List params, boolean closeAll, ErrorCallback callback) {
        NameValuePair wsInfoPair = findWsInfoPair(params);
        // parseWsInfo returns null when no wsinfo pair was found or when its decoded text does not
        // form a valid URI query.
        List commands = parseWsInfo(wsInfoPair);
        if (commands == null)
            return false;
        JSONObject jsonObject = findCmdJson(commands);
        if (jsonObject == null) {
            return false;
        }

        // Everything dispatchAd needs is packed here, so a deferred command can later be
        // dispatched with the same context, view and decoded list.
        CommandParams cmdParams = new CommandParams(this);
        cmdParams.context = context;
        cmdParams.view = view;
        cmdParams.viewHash = viewHash;
        cmdParams.command = jsonObject;
        cmdParams.closeAll = closeAll;
        cmdParams.commands = commands;

        // Identifiers under save are stored before the ad is dispatched; a JSON error here only
        // logs and does not stop dispatch.
        if (jsonObject.has("save")) {
            try {
                JSONObject savedObject = jsonObject.getJSONObject("save");
                if (savedObject.has("did")) {
                    AdClient client = new AdClient(context);
                    client.setDeviceId(savedObject.getString("did"));
                    AdLogger.logEntry();
                }

                if (savedObject.has("wsudid")) {
                    AdClient client = new AdClient(context);
                    client.setUdid(savedObject.getString("wsudid"));
                    AdLogger.logEntry();
                }
            } catch (JSONException exception) {
                AdLogger.severe("Error occured while starting save data");
            }
        }

        // Both steps always run, so one command may show an ad and report an error; either
        // returning true makes the result true.
        boolean handled = dispatchAd(cmdParams);
        if (handleErrorCommand(cmdParams, callback))
            handled = true;
        return handled;
    }

    /**
     * Linear scan that returns the first pair named wsinfo, or null when there is none; later
     * duplicates are ignored.
     */
    private static NameValuePair findWsInfoPair(List paramsList) {
        NameValuePair wsInfoPair = null;
        Iterator pairIter = paramsList.iterator();

        NameValuePair otherPair;
        do {
            if (!pairIter.hasNext())
                break;
            otherPair = (NameValuePair) pairIter.next();
            if (otherPair.getName().equals("wsinfo")) {
                wsInfoPair = otherPair;
                break;
            }
        } while (true);

        return wsInfoPair;
    }

    /**
     * The decoded text is a query string such as a=1&b=2. Prefixing a dummy host turns it into a
     * URI that URLEncodedUtils can split into percent-decoded NameValuePairs.
     */
    private static List parseWsInfo(NameValuePair pair) {
        List result = null;
        if (pair == null)
            return null;
        String decrypted = decrypt(pair.getValue());
        try {
            URI uri = new URI(new StringBuilder("http://parseParams?").append(decrypted).toString());
            result = URLEncodedUtils.parse(uri, "UTF-8");
        } catch (Exception e) {
            AdLogger.severe("Command Parser parse URI error");
        }

        return result;
    }

    /**
     * Only the first cmd pair is tried. If its value is not valid JSON, the error is logged, the
     * loop breaks and null is returned, even when a later cmd pair exists.
     */
    private static JSONObject findCmdJson(List params) {
        JSONObject jsonObject = null;
        Iterator paramIter = params.iterator();

        do {
            if (!paramIter.hasNext())
                break;
            NameValuePair param = (NameValuePair) paramIter.next();
            if (!param.getName().equals("cmd"))
                continue;
            try {
                jsonObject = new JSONObject(param.getValue());
            } catch (Exception e) {
                AdLogger.severe("Convert to JSON type error");
            }
            break;
        } while (true);

        return jsonObject;
    }

    /**
     * Returns the position of the first pair with the given name, or -1; dispatchAd uses it to
     * pull appid and impression_id from the decoded list.
     */
    private static int indexOfParam(List params, String name) {
        int index = -1;
        for (int i = 0; i < params.size(); i++) {
            if (((NameValuePair) params.get(i)).getName().equals(name)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Codes are checked in the order 404, 500, 1010, and only the first one present acts. 404 and
     * 500 call setAdLoadFailed(false) on a banner view and count as handled either way. 1010 also
     * clears the stored device id, calls setAdLoadFailed(true) and notifies callback. Any other
     * code, or no error object, leaves handled false.
     */
    private static boolean handleErrorCommand(CommandParams params, ErrorCallback callback) {
        boolean handled = false;
        JSONObject json = params.command;
        View view = params.view;
        Context applicationContext = params.context;
        if (json.has("error")) {
            try {
                JSONObject errorJson = json.getJSONObject("error");
                if (errorJson.has("404")) {
                    if (WSAdBanner.class.isInstance(view)) {
                        ((WSAdBanner) view).setAdLoadFailed(false);
                    }
                    handled = true;
                    AdLogger.logExit();
                } else if (errorJson.has("500")) {
                    if (WSAdBanner.class.isInstance(view)) {
                        ((WSAdBanner) view).setAdLoadFailed(false);
                    }
                    handled = true;
                    AdLogger.logExit();
                } else if (errorJson.has("1010")) {
                    AdClient adClient = new AdClient(applicationContext);
                    adClient.clearDeviceId();
                    AdLogger.logEntry();
                    if (WSAdBanner.class.isInstance(view)) {
                        ((WSAdBanner) view).setAdLoadFailed(true);
                    }
                    if (callback != null)
                        callback.onError();
                    handled = true;
                    AdLogger.logExit();
                }
            } catch (JSONException e) {
                AdLogger.severe("Error occured while catching wsad error code");
            }
        }

        return handled;
    }

    /**
     * Walks the wsad array and acts on each entry by its display value. landing_page, crazy and
     * expando start WSAdActivity, link opens a URL in another app, interstitial preloads through
     * InterstitialManager, and unknown values are ignored. Only landing_page and link set the
     * returned flag. A JSON error in any entry logs and skips the entries after it.
     */
    private boolean dispatchAd(CommandParams params) {
        boolean result = false;

        Context applicationContext = params.context;
        View view = params.view;
        int viewHash = params.viewHash;
        boolean shouldCloseAll = params.closeAll;

        JSONObject json = params.command;
        if (json.has("wsad")) {
            try {
                JSONArray wsadArr = json.optJSONArray("wsad");
                // A wsad value that is present but not an array gives null here.
                if (wsadArr == null) {
                    AdLogger.error("Getting null JSONArray while starting to show wsad");
                    return false;
                }
                // Entries run now when no ad activity is visible or when the target is not a
                // WSAdBanner; only a banner with an ad activity already showing has its command
                // deferred.
                if (!WSAdActivity.isVisible() || !WSAdBanner.class.isInstance(params.view)) {
                    for (int j = 0; j < wsadArr.length(); j++) {
                        JSONObject wsadJson = wsadArr.getJSONObject(j);
                        String displayType = wsadJson.getString("display");
                        // Each entry gets its own Bundle, always carrying hash_code and display,
                        // so the launched activity knows its source view and mode.
                        Bundle bundle = new Bundle();
                        bundle.putInt("hash_code", viewHash);
                        bundle.putString("display", displayType);
                        if (displayType.equals("landing_page")) {
                            // With closeAll, open ad activities are told to close and this entry
                            // proceeds; without it, the entry is skipped while an ad activity is
                            // visible. The same gate guards crazy and expando.
                            if (shouldCloseAll)
                                BroadcastManager.sendGlobalBroadcast(applicationContext, "closeAllWSAdActivity");
                            else if (WSAdActivity.isVisible())
                                continue;
                            // Optional keys are copied only when present and well typed, so absent
                            // ones are simply missing from the Bundle.
                            readStringParam(wsadJson, bundle, "url");
                            readBooleanParam(wsadJson, bundle, "toolbar");
                            readBooleanParam(wsadJson, bundle, "transparent");
                            readBooleanParam(wsadJson, bundle, "close_button");
                            readIntParam(wsadJson, bundle, "duration");
                            // The banner for viewHash is told to fade out. The launch is then
                            // posted with zero delay to the calling thread's Looper, so it runs
                            // after this method returns; new Handler() needs a Looper on that
                            // thread.
                            BroadcastManager.sendScopedBroadcast(applicationContext, viewHash, "bannerFadeout");
                            (new Handler()).postDelayed(new LandingPageLauncher(this, applicationContext, bundle), 0L);
                            if (WSAdBanner.class.isInstance(view)) {
                                ((WSAdBanner) view).initWebView();
                            }
                            result = true;
                            // Visibility is marked here, before the posted launch has actually
                            // run.
                            WSAdActivity.markVisible();
                            WSAdActivity.markFinishing();
                        } else if (displayType.equals("crazy")) {
                            if (shouldCloseAll)
                                BroadcastManager.sendGlobalBroadcast(applicationContext, "closeAllWSAdActivity");
                            else if (WSAdActivity.isVisible())
                                continue;
                            readStringParam(wsadJson, bundle, "url");
                            readBooleanParam(wsadJson, bundle, "transparent");
                            readBooleanParam(wsadJson, bundle, "close_button");
                            readIntParam(wsadJson, bundle, "duration");
                            BroadcastManager.sendScopedBroadcast(applicationContext, viewHash, "bannerFadeout");
                            (new Handler()).postDelayed(new CrazyAdLauncher(this, applicationContext, bundle), 0L);
                            if (WSAdBanner.class.isInstance(view)) {
                                ((WSAdBanner) view).initWebView();
                            }
                            WSAdActivity.markVisible();
                            WSAdActivity.markFinishing();
                        } else if (displayType.equals("expando")) {
                            if (shouldCloseAll)
                                BroadcastManager.sendGlobalBroadcast(applicationContext, "closeAllWSAdActivity");
                            else if (WSAdActivity.isVisible())
                                continue;
                            // mode decides whether video_url is also read; a missing or
                            // non-integer mode reads as 0, so only duration and image_url are
                            // passed on.
                            int expandoMode = readIntParam(wsadJson, bundle, "mode");
                            readIntParam(wsadJson, bundle, "duration");
                            readStringParam(wsadJson, bundle, "image_url");
                            if (expandoMode == 1) {
                                readStringParam(wsadJson, bundle, "video_url");
                            }
                            // Unlike the other launchers, ExpandoAdLauncher also receives the
                            // view, so it can take the banner's gravity as the position.
                            BroadcastManager.sendScopedBroadcast(applicationContext, viewHash, "bannerFadeout");
                            (new Handler()).postDelayed(new ExpandoAdLauncher(this, view, bundle, applicationContext), 0L);
                            if (WSAdBanner.class.isInstance(view)) {
                                ((WSAdBanner) view).initWebView();
                            }
                            WSAdActivity.markVisible();
                            WSAdActivity.markFinishing();
                        } else if (displayType.equals("link")) {
                            String url = null;
                            try {
                                if (wsadJson.has("url")) {
                                    url = wsadJson.getString("url");
                                }
                            } catch (JSONException e) {
                                AdLogger.logStackTrace();
                            }
                            if (url != null && url.length() != 0) {
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                if (WSAdBanner.class.isInstance(view)) {
                                    ((WSAdBanner) view).markReloadPending();
                                }
                                applicationContext.startActivity(intent);
                            }
                            result = true;
                        } else if (displayType.equals("interstitial")) {
                            // appid and impression_id come from the decoded wsinfo list, not from
                            // this JSON entry; if either is missing, an error is logged and
                            // nothing is shown.
                            int mode = readIntParam(wsadJson, bundle, "mode");
                            readStringParam(wsadJson, bundle, "url");

                            if (mode == 1) {
                                readStringParam(wsadJson, bundle, "video_url");
                                readStringParam(wsadJson, bundle, "image_url");
                            }

                            int appidIndex = indexOfParam(params.commands, "appid");
                            if (appidIndex == -1) {
                                AdLogger.error("Get interstitial ad appid error");
                            } else {
                                NameValuePair appidPair = (NameValuePair) params.commands.get(appidIndex);
                                // The pair's own name is used as the key, so the Bundle holds the
                                // value under appid.
                                bundle.putString(appidPair.getName(), appidPair.getValue());
                                bundle.putInt("hash_code", viewHash);
                                int impressionIndex = indexOfParam(params.commands, "impression_id");

                                if (impressionIndex == -1) {
                                    AdLogger.error("Get interstitial ad impression parameter error");
                                } else {
                                    NameValuePair impressionPair = (NameValuePair) params.commands.get(impressionIndex);
                                    bundle.putString(impressionPair.getName(), impressionPair.getValue());
                                    // video_url is copied again here whatever the mode, so a mode
                                    // 2 entry that carries one also passes it on.
                                    readStringParam(wsadJson, bundle, "video_url");
                                    InterstitialManager.getInstance().showInterstitial(applicationContext, viewHash, bundle);
                                }
                            }
                        }
                    }
                } else {
                    // An ad activity is already showing: keep the command for later
                    if (WSAdBanner.class.isInstance(params.view)) {
                        ((WSAdBanner) params.view).initWebView();
                    }
                    // The whole CommandParams is kept, including view and viewHash, which
                    // updateViewHash may later repoint.
                    pendingCommands.push(params);
                    WSAdActivity.markFinishing();
                }
            } catch (JSONException e) {
                AdLogger.severe("Error occured while starting show wsad");
            }
        }

        return result;
    }

    /**
     * Replays the most recently deferred command, and only when no ad activity is visible. The
     * command is popped before dispatch, so it is not kept if dispatch shows nothing.
     */
    public final void showNextPending() {
        if (pendingCommands.size() <= 0 || WSAdActivity.isVisible())
            return;
        dispatchAd((CommandParams) pendingCommands.pop());
    }

    public final boolean hasPendingCommands() {
        if (pendingCommands.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Repoints only the top deferred command at a new view and uses that view's hashCode as its
     * new broadcast and interstitial key. Older entries keep their original view, and an empty
     * stack is left alone.
     */
    public final void updateViewHash(View view) {
        if (pendingCommands.size() == 0)
            return;
        CommandParams params = (CommandParams) pendingCommands.pop();
        params.view = view;
        params.viewHash = view.hashCode();
        pendingCommands.push(params);
    }

    /**
     * Base64-decodes first, then XORs with the shared key. encrypt runs the same steps in reverse
     * order, so values built by rewriteUrlSize and reportImpression read back through this.
     */
    public static String decrypt(String str) {
        return StringCodec.xorEncrypt(StringCodec.decodeBase64(str), encryptionKey);
    }

    /**
     * Mirror of decrypt: XOR with the shared key, then Base64-encode; used for outgoing wsinfo
     * values.
     */
    public static String encrypt(String str) {
        return StringCodec.encodeBase64(StringCodec.xorEncrypt(str, encryptionKey));
    }

    /**
     * Pads the first wsinfo value found, then removes the list's final entry and appends a
     * PaddedWsInfo holding the padded text. Nothing changes when there is no wsinfo pair.
     */
    public final void padWsInfo(List params) {
        NameValuePair paramsPair = findWsInfoPair(params);
        if (paramsPair == null)
            return;
        // Example: a 10-character value gives (4 - 10 % 4) % 4 = 2 NUL chars, each turned into
        // '=', so two are appended; a 12-character value gives (4 - 0) % 4 = 0.
        String value = paramsPair.getValue();
        // Restore the base64 '=' padding up to a multiple of four characters
        String paramsStr = value +
                           new String(new char[(4 - value.length() % 4) % 4]).replace("\000", "=");
        params.remove(params.size() - 1);
        params.add(new PaddedWsInfo(this, paramsStr));
    }

    /**
     * Decodes the wsinfo query parameter of urlStr, replaces its width and height values,
     * re-encodes it and rebuilds the URL from DisplayUtils.formatUri plus wsinfo. Returns null
     * when parsing fails and an empty string when there is no wsinfo parameter.
     */
    public static String rewriteUrlSize(String urlStr, int urlWidth, int urlHeight) {
        URI uri = null;
        try {
            uri = new URI(urlStr);
        } catch (URISyntaxException e) {
            AdLogger.warning("WebView parse URL error");
        }
        List result = null;
        try {
            result = URLEncodedUtils.parse(uri, "UTF-8");
        } catch (Exception e) {
            AdLogger.severe("WebViewClient parse URI error");
        }
        // A URI that failed to parse leaves uri null; the parse call then fails and result stays
        // null, so both failures end here.
        if (result == null)
            return null;
        String urlToRewrite = "";
        Iterator pairIter = result.iterator();

        do {
            if (!pairIter.hasNext())
                break;
            NameValuePair pair = (NameValuePair) pairIter.next();
            if (!pair.getName().equals("wsinfo"))
                continue;
            // Example: decoded text width=320&height=50 with urlWidth 640 and urlHeight 100
            // becomes width=640&height=100 before being encrypted again. Each regex replaces every
            // run from its key up to the next '&'.
            String wsinfoValue = encrypt(
                    decrypt(pair.getValue()).replaceAll("width=[^&]+", new StringBuilder("width=").append(urlWidth).toString()).replaceAll(
                            "height=[^&]+", new StringBuilder("height=").append(urlHeight).toString()));
            urlToRewrite = String.format("%s?%s=%s", DisplayUtils.formatUri(uri), "wsinfo", wsinfoValue);
            break;
        } while (true);

        return urlToRewrite;
    }

    /**
     * Copies json[key] into the Bundle under the same key and returns it; returns null and leaves
     * the Bundle untouched when the key is absent or getString fails.
     */
    private static String readStringParam(JSONObject json, Bundle bundle, String key) {
        String result = null;
        if (json.has(key)) {
            try {
                result = json.getString(key);
                bundle.putString(key, result);
            } catch (JSONException exception) {
                AdLogger.logStackTrace();
            }
        }

        return result;
    }

    /**
     * Same pattern for ints: absent or non-numeric values return 0 and add nothing, so callers
     * cannot tell a missing key from an explicit 0.
     */
    private static int readIntParam(JSONObject json, Bundle bundle, String key) {
        int result = 0;
        if (json.has(key)) {
            try {
                result = json.getInt(key);
                bundle.putInt(key, result);
            } catch (JSONException exception) {
                AdLogger.logStackTrace();
            }
        }

        return result;
    }

    /**
     * Same pattern for booleans: absent or unconvertible values return false and add nothing to
     * the Bundle.
     */
    private static boolean readBooleanParam(JSONObject json, Bundle bundle, String key) {
        boolean result = false;
        if (json.has(key)) {
            try {
                result = json.getBoolean(key);
                bundle.putBoolean(key, result);
            } catch (JSONException exception) {
                AdLogger.logStackTrace();
            }
        }

        return result;
    }
}
