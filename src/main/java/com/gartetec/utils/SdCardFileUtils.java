/*
 * Writes and reads text files in a named folder directly under external storage. writeToSdCard
 * creates the folder if needed and replaces the file's contents with the string's bytes in the
 * platform default charset. readFromSdCard returns the file's text, or null when the file is
 * missing or reading fails.
 */
package com.gartetec.utils;

import android.os.Environment;

import com.gartetec.ads.core.AdLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class SdCardFileUtils {
	
	public static void writeToSdCard(String fileName, String folderName, String content) {
        String sdcardPath = Environment.getExternalStorageDirectory().getPath();
        File wsdir = new File(sdcardPath + "/" + folderName);
        if (!wsdir.exists()) {
        	// mkdir creates only this last level and its result is not checked. A failure surfaces
        	// as the FileNotFoundException below.
        	wsdir.mkdir();
        }

        try {
        	File saveFile = new File(sdcardPath + "/" + folderName + "/" + fileName);
        	try (FileOutputStream save = new FileOutputStream(saveFile)) {
        		save.write(content.getBytes());
        	}
        }
        catch (FileNotFoundException ex) {
        	AdLogger.warn("Write wsudid failed");
        }
        catch (IOException ex) {
        	AdLogger.warn("Write wsudid failed.");
        }

        AdLogger.logExit();
        
	}
	
	public static String readFromSdCard(String fileName, String folderName) {
		String sdcardPath = Environment.getExternalStorageDirectory().getPath();
		File file = new File(sdcardPath + "/" + folderName + "/" + fileName);
		StringBuilder text = new StringBuilder();

		try {
			FileInputStream fis = new FileInputStream(file);
			// The buffer is sized from available(), and each pass decodes the whole buffer in the
			// default charset.
			byte[] reader = new byte[fis.available()];
			// an empty buffer reads 0 bytes forever, so stop on anything but a positive count
			while (fis.read(reader) > 0) {
				text.append(new String(reader));
			}
			fis.close();
		} catch (FileNotFoundException e) {
			AdLogger.logExit();
			return null;
		} catch (IOException e) {
			AdLogger.logExit();
			return null;
		}

		AdLogger.logExit();
		
		return text.toString();
	}
}
