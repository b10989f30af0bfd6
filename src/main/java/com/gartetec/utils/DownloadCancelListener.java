/*
 * Dismiss listener for a FileDownloadTask's progress dialog: when the dialog closes and the task
 * has not flagged success, it deletes the file at the task's directory and name if it exists.
 */
package com.gartetec.utils;

import android.content.DialogInterface;

import com.gartetec.ads.core.AdLogger;

import java.io.File;

final class DownloadCancelListener implements DialogInterface.OnDismissListener {
	final FileDownloadTask task;

	DownloadCancelListener(final FileDownloadTask task) {
		this.task = task;
	}
	
	public final void onDismiss(final DialogInterface dialog) {
		// process cancelled download activity here
		final String fileNamePath = this.task.directory + "/" + this.task.fileName;
		if (!this.task.downloadSucceeded && FileDownloadTask.fileExists(fileNamePath)) {
			final File file = new File(fileNamePath);
			file.delete();
			AdLogger.logExit();
		}
	}
}
