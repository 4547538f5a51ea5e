/*
 * Lazily created single logger instance that holds an enabled flag, a tag, an optional TextView, a
 * Handler and a log buffer.
 */
package com.telmerex.mobile.sdk.ble;

import android.os.Handler;
import android.widget.TextView;

/**
 * Log.
 * <p>
 * Singleton instance.
 */
public final class BleLogger {
	private static BleLogger instance;
	private boolean enabled = true;
	private String tag = "TELMEREX-BLE-Lib";
	private TextView textView = null;
	private Handler handler = null;
	private StringBuilder logBuffer = null;

	protected BleLogger() {
		logBuffer = new StringBuilder();
		this.enabled = true;
		this.textView = null;
		// The no-argument Handler binds to the Looper of the thread that first calls getInstance,
		// so that thread needs one.
		this.handler = new Handler();
	}

	/**
	 * Synchronized so concurrent first calls still create only one instance.
	 */
	public static synchronized BleLogger getInstance() {
		if (instance == null) {
			instance = new BleLogger();
		}

		return instance;
	}
}
