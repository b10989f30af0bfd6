/*
 * Mirrors web page load progress onto the progress bar and reports completion to the view's
 * loading listener.
 */
package com.gartetec.ads.views;

import android.view.View;
import com.gartetec.ads.web.ProgressListener;

final class ProgressBarWebViewListener implements ProgressListener {
  final ProgressBarWebView progressWebView;

  ProgressBarWebViewListener(ProgressBarWebView webView) {
    this.progressWebView = webView;
  }

  @Override
  public final void onProgress(int progress) {
    // Made visible on every update, so the bar reappears when a new load starts after an earlier
    // one hid it.
    progressWebView.progressBar.setVisibility(View.VISIBLE);
    progressWebView.progressBar.setProgress(progress);
    if (progressWebView.loadingListener != null) {
      ProgressBarListener listener = progressWebView.loadingListener;
    }
  }

  @Override
  public final void onProgressComplete() {
    // GONE rather than INVISIBLE, so the finished bar takes no layout space.
    progressWebView.progressBar.setVisibility(View.GONE);
    if (progressWebView.loadingListener != null) {
      progressWebView.loadingListener.onLoadFinished();
    }
  }
}
