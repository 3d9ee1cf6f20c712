package com.lanlaza.app.kinemix.activity;

import com.lanlaza.app.common.tracelog.TraceLog;
import com.lanlaza.app.common.util.Log;

/**
 * Only logs results; update notices are ignored here.
 */
final class MainActivity$7 implements TraceLog.OnTraceLogListener {
	@Override
	public final void onAppRegistered(int ret) {
		Log.d(MainActivity.TAG, "onAppRegistered() : ret:" + ret);
	}

	@Override
	public final void onAppUpdateAvailable(int type, String allMsg, String ver, String url) {

	}

	@Override
	public final void onTraceLogError(TraceLog.ErrorCode errorCode, String errorMsg) {
		Log.d(MainActivity.TAG, "onTraceLogError() : errorCode : " + errorCode + ", errorMsg : " + errorMsg);
	}
}
