/*
 * AsyncTask that downloads one URL into a directory while driving a progress dialog.
 * doInBackground passes the first argument's string form to downloadFile, which streams the body
 * to disk, renames on collision and publishes percentages. downloadFile returns null on success or
 * an error message. onPostExecute turns that result into downloadSucceeded, a toast and a
 * media-scan broadcast, and the dialog's dismiss listener reads the same flag and fileName to
 * delete an unfinished file.
 */
package com.gartetec.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FileDownloadTask extends AsyncTask {
	private Context context;
	String fileName;
	String directory;
	private ProgressDialog progressDialog;
	boolean downloadSucceeded=false;

	private FileDownloadTask(Context context, String fileName, String directory) {
		this.context = context;
		this.fileName = fileName;
		this.directory = directory;
	}

	public FileDownloadTask(Context context, String fileName, String directory, ProgressDialog progressDialog) {
		this(context, fileName, directory);
		this.progressDialog = progressDialog;
		// The public constructor needs a non-null dialog. Touching outside the dialog cannot
		// dismiss it, and its dismissal is routed to DownloadCancelListener.
		this.progressDialog.setCanceledOnTouchOutside(false);
		this.progressDialog.setOnDismissListener(new DownloadCancelListener(this));
	}

	private String downloadFile(String... sUrl) {
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		try {
			final URL url = new URL(sUrl[0]);
			connection = (HttpURLConnection) url.openConnection();
			connection.connect();

			// expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
			}

			// this will be useful to display download percentage might be -1: server did not report the length
			final int fileLength = connection.getContentLength();

			// download the file
			input = connection.getInputStream();
			// If the requested name is taken, the first free name_N.ext from N = 1 is used.
			// fileName is overwritten so the dismiss listener and the media scan see the real
			// file.
			String checkedFileName = this.fileName;
			if (fileExists(this.directory + "/" + this.fileName)) {
				checkedFileName = findAvailableName(this.fileName, this.directory, 1);
			}
			this.fileName = checkedFileName;
			output = new FileOutputStream(this.directory + "/" + this.fileName);

			final byte[] data = new byte[4096];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				// allow canceling
				if (isCancelled()) {
					// Cancelling returns null just like success, but AsyncTask then calls
					// onCancelled instead of onPostExecute, so downloadSucceeded stays false.
					return null;
				}
				total += count;

				// publishing the progress....
				if (fileLength > 0) {
					// total is a long, so total * 100 cannot overflow on large files: 2048 of 8192
					// bytes publishes 25.
					publishProgress(new Integer[]{(int) (total * 100 / fileLength)});
				}
				output.write(data, 0, count);
			}
		} catch (final Exception e) {
			// Any failure, such as an unreachable host or a bad URL, is returned as its toString
			// text.
			return e.toString();
		} finally {
			try {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (final IOException ignored) {
			}

			if (connection != null) {
				connection.disconnect();
			}
		}

		return null;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		// Clears the flag before the run so a success from earlier state is not seen by the
		// dismiss listener.
		this.downloadSucceeded = false;
		if(this.progressDialog != null) {
			this.progressDialog.show();
		}
	}

	private static String findAvailableName(final String wantedFileName, final String targetDirectory, final int iterationCount) {
		// Tries suffixes upward by recursion: with a.pdf and a_1.pdf present, a_2.pdf is returned.
		if (fileExists(targetDirectory + "/" + buildIndexedName(wantedFileName, iterationCount))) {
			return findAvailableName(wantedFileName, targetDirectory, iterationCount + 1);
		}

		return buildIndexedName(wantedFileName, iterationCount);
	}

	private static String buildIndexedName(final String wantedFileName, final int iterationCount) {
		// Inserts _N before the last dot. A name with no dot makes lastIndexOf return -1 and
		// substring throw, and downloadFile reports that as an error string.
		return wantedFileName.substring(0, wantedFileName.lastIndexOf(".")) + "_" + iterationCount + wantedFileName.substring(wantedFileName.lastIndexOf("."));
	}

	static boolean fileExists(final String fileNamePath) {
		final File file = new File(fileNamePath);

		return file.exists();
	}

	@Override
	protected final void onPostExecute(final Object result) {
		// A null result means the download finished without error.
		String res = (String) result;
		if(this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
		if (res != null) {
			this.downloadSucceeded = false;
			Toast.makeText(context, "下載發生錯誤" + res, Toast.LENGTH_LONG).show();
		} else {
			this.downloadSucceeded = true;
			Toast.makeText(context, "下載完成至Download資料夾", Toast.LENGTH_SHORT).show();
			// Asks the media scanner to scan the saved file at its final name.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(this.directory, this.fileName))));
		}
	}

	@Override
	protected final Object doInBackground(Object... objects) {
		return downloadFile(String.valueOf(objects[0]));
	}
	
	@Override
	protected final void onProgressUpdate(final Object... progress) {
		final Integer[] p = (Integer[]) progress;
		super.onProgressUpdate(p);
		if(this.progressDialog != null) {
			// Switches the dialog from indeterminate to a 0 to 100 scale that matches the
			// percentages from downloadFile.
			this.progressDialog.setIndeterminate(false);
			this.progressDialog.setMax(100);
			this.progressDialog.setProgress(p[0]);
		}
	}
}
