package com.elvator.common;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The app's own key/value settings, kept in one file (files/config.data). {@link #init(String)}
 * loads it once per process; {@link #commit()} writes the changes back.
 */
public class ConfigFile {
	private static ConfigFile instance;

	private final File file;
	private final Properties values = new Properties();

	private ConfigFile(String path) {
		file = new File(path);
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				values.load(in);
			} catch (IOException e) {
				Log.w("ConfigFile", "cannot read " + path, e);
			}
		}
	}

	public static synchronized void init(String path) {
		instance = new ConfigFile(path);
	}

	public static synchronized ConfigFile getInstance() {
		return instance;
	}

	public synchronized String getString(String key, String defValue) {
		return values.getProperty(key, defValue);
	}

	public synchronized void putString(String key, String value) {
		values.setProperty(key, value);
	}

	public synchronized boolean getBoolean(String key, boolean defValue) {
		String value = values.getProperty(key);
		return value == null ? defValue : Boolean.parseBoolean(value);
	}

	public synchronized void putBoolean(String key, boolean value) {
		values.setProperty(key, String.valueOf(value));
	}

	public synchronized void commit() {
		try (OutputStream out = new FileOutputStream(file)) {
			values.store(out, null);
		} catch (IOException e) {
			Log.w("ConfigFile", "cannot write " + file, e);
		}
	}
}
