/*
 * Holds, in final fields, what one trace-log request needs: the listener to notify, the mode that
 * picks its callback, the candidate URLs, and the form parameters.
 */
package com.lanlaza.app.common.tracelog;

import com.lanlaza.app.common.tracelog.TraceLog.OnTraceLogListener;

import java.util.List;

import org.apache.http.NameValuePair;

final class TraceLogRequest {
	
	final OnTraceLogListener listener;
	final TraceLogRequestMode mode;
	/**
	 * Tried in array order until one exchange ends with SUCCESS.
	 */
	final String[] urls;
	final List<NameValuePair> params;
	
	TraceLogRequest(OnTraceLogListener listener, TraceLogRequestMode mode, String[] urls, List<NameValuePair> params) {
		this.listener = listener;
		this.mode = mode;
		this.urls = urls;
		this.params = params;
	}
}
