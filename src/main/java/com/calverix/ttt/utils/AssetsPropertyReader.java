/*
 * Loads a properties file from the app's assets through the given context. A read failure is
 * logged and leaves the result empty.
 */
package com.calverix.ttt.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a properties file from the app's assets.
 */
public class AssetsPropertyReader {
	private final Context context;

	public AssetsPropertyReader(Context context) {
		this.context = context;
	}

	/**
	 * Empty properties when the file cannot be read.
	 */
	public Properties getProperties(String file) {
		Properties properties = new Properties();
		// try-with-resources closes the asset stream whether or not loading succeeds.
		try (InputStream in = context.getAssets().open(file)) {
			properties.load(in);
		} catch (IOException e) {
			// Logged with the file name as the message.
			Log.e("AssetsPropertyReader", file, e);
		}
		return properties;
	}
}
