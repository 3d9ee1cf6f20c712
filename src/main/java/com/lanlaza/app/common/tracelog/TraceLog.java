/*
 * Sends registration and update-check requests to the trace-log service. Both public entry points
 * go through send, which builds the shared device and app fields, resolves each URL through
 * ApiEndpoints and hands a TraceLogRequest to a TraceLogRequestTask. registerAppOnce wraps the
 * caller's listener, stores a flag in the default preferences after a successful registration and
 * forwards only the registration and error callbacks.
 */
package com.lanlaza.app.common.tracelog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.lanlaza.app.kinemix.analytics.ApiEndpoints;
import com.lanlaza.app.kinemix.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Registers the app with the trace-log service once, and asks it for the current update. The
 * requests run through TraceLogRequestTask, which reports to an OnTraceLogListener.
 */
public final class TraceLog {

	/**
	 * The request task reports through this interface; the callback that fires depends on the
	 * request mode.
	 */
	public interface OnTraceLogListener {
		void onAppRegistered(int result);
		void onAppUpdateAvailable(int result, String urlType, String url, String message);
		void onTraceLogError(ErrorCode errorCode, String errorMessage);
	}

	public enum ErrorCode {
		SUCCESS, INTERNAL_ERROR, IO_ERROR, JSON_ERROR, HTTP_ERROR
	}

	/** The result code of a request that the service accepted. */
	static final int RESULT_OK = 0;

	private TraceLog() {
	}

	/**
	 * Sends the registration unless prefKey is already true in the default preferences; an
	 * accepted registration sets it, so later starts send nothing.
	 */
	public static void registerAppOnce(Context context, final String prefKey, final OnTraceLogListener listener,
			String appId, String[] urls, String appToken) {
		// prefs is final so that the anonymous listener below can write the flag when the reply
		// arrives.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs.getBoolean(prefKey, false)) return;
		send(context, new OnTraceLogListener() {
			@Override
			public void onAppRegistered(int result) {
				// Only RESULT_OK sets the flag, so a rejected or failed registration is sent again
				// on the next call.
				if (result == RESULT_OK) prefs.edit().putBoolean(prefKey, true).commit();
				// The caller's listener may be null; the flag is stored either way.
				if (listener != null) listener.onAppRegistered(result);
			}

			// A registration never reports an update, so this callback is left empty.
			@Override
			public void onAppUpdateAvailable(int result, String urlType, String url, String message) {
			}

			@Override
			public void onTraceLogError(ErrorCode errorCode, String errorMessage) {
				if (listener != null) listener.onTraceLogError(errorCode, errorMessage);
			}
		}, TraceLogRequestMode.REGISTER_APP, appId, urls, appToken);
	}

	/** Asks the service for the current update; its answer reaches onAppUpdateAvailable. */
	public static void checkForUpdate(Context context, OnTraceLogListener listener, String appId, String[] urls, String appToken) {
		send(context, listener, TraceLogRequestMode.UPDATE_APP, appId, urls, appToken);
	}

	private static void send(Context context, OnTraceLogListener listener, TraceLogRequestMode mode,
			String appId, String[] urls, String appToken) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_id", appId));
		params.add(new BasicNameValuePair("app_token", appToken));
		params.add(new BasicNameValuePair("device_id", AppUtils.getDeviceId(context)));
		params.add(new BasicNameValuePair("package", AppUtils.getPackageName(context)));
		params.add(new BasicNameValuePair("app_name", AppUtils.getAppName(context)));
		params.add(new BasicNameValuePair("version", AppUtils.getVersion()));
		params.add(new BasicNameValuePair("os_version", Build.VERSION.RELEASE));
		params.add(new BasicNameValuePair("model", Build.MODEL));
		// Each URL is resolved separately and keeps its position; an empty array gives no targets.
		String[] targets = new String[urls.length];
		for (int i = 0; i < urls.length; i++) targets[i] = ApiEndpoints.resolve(urls[i]);
		new TraceLogRequestTask().execute(new TraceLogRequest(listener, mode, targets, params));
	}

	/** Reads the whole stream as UTF-8. */
	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads 4096-byte chunks until read returns -1. The stream is left open for the caller.
		for (int n; (n = is.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}
}
