package com.gartetec.ads.core;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.gartetec.utils.http.HttpRequester;
import com.gartetec.utils.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the installed apps' package names ("alist") to the app list address (system property
 * "wsad.applist_url") when an ad starts: one request at a time, and no more once a success was
 * recorded in the last day.
 */
public final class AppListReporter {
	static final String REPORTED_AT = "WSAList";
	private static final long ONE_DAY = 86400000L;
	private static AppListReporter instance;
	private boolean requesting = false;

	public static synchronized AppListReporter getInstance() {
		if (instance == null) {
			instance = new AppListReporter();
		}
		return instance;
	}

	public final void report(Context context) {
		long reportedAt = new PrefStore(context).getLong(REPORTED_AT).longValue();
		if (requesting || System.currentTimeMillis() - reportedAt < ONE_DAY) {
			return;
		}
		requesting = true;
		StringBuilder names = new StringBuilder();
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			names.append(names.length() == 0 ? "" : ",").append(info.packageName);
		}
		Map<String, String> alist = new HashMap<String, String>();
		alist.put("alist", names.toString());
		RequestParams params = new RequestParams();
		params.put("wsinfo", new AdClient(context).buildUrlWithParams(alist));
		new HttpRequester().send(System.getProperty("wsad.applist_url"), params, new AdStartCallback(this, context));
	}

	static void finishRequest(AppListReporter reporter) {
		reporter.requesting = false;
	}

	static void handleReportSuccess(AppListReporter reporter, Context context) {
		new PrefStore(context).putLong(REPORTED_AT, System.currentTimeMillis());
	}
}
