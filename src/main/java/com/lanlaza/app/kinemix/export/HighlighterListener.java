/*
 * Receives NexHighlighter events for one HighlightExporter and drives its segment loop. Most
 * events are only logged. A successful prepare starts the highlighter; the internal stop marks a
 * segment as written and either begins the next segment or reports completion. Errors and stops
 * are reported through the exporter's callback, and a stop also deletes the files recorded so far.
 * It shares the exporter's outputFiles, progress and currentIndex fields.
 */
package com.lanlaza.app.kinemix.export;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.analytics.AnalyticsTracker;
import com.lanlaza.sdk.nexhighlighter.NexHighlighter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

final class HighlighterListener implements NexHighlighter.IListener {
	HighlightExporter exporter;
	
	HighlighterListener(HighlightExporter exporter) {
		this.exporter = exporter;
	}
	
	public void onStateChanged(NexHighlighter h, int preState, int newState) {
		Log.d(HighlightExporter.TAG, "HighlighterListener:onStateChanged pre=" + preState + ", now=" + newState);
	}
	public void onEndOfHighlighting(NexHighlighter h) {
		Log.d(HighlightExporter.TAG, "HighlighterListener:onEndOfHightlighting");
	}
	public void onError(NexHighlighter h, NexHighlighter.NexHighlighterErrorCode errorcode) {
		Log.d(HighlightExporter.TAG, "HighlighterListener:onError errorcode=" + errorcode);
	}
	public void onDebugInfo(NexHighlighter h) {
		Log.d(HighlightExporter.TAG, "HighlighterListener:onDebugInfo");
	}
	/**
	 * The error is logged to analytics and then posted to the callback whether or not the
	 * highlighter was stopped.
	 */
	public void onHighlightingError(NexHighlighter h, final int err) {
		Log.d(HighlightExporter.TAG, "HighlighterListener:onHighlightingError err=" + err);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("Error_Highlighting", Integer.toHexString(err));
		AnalyticsTracker.logEventWithParams(
				"Export_Step", params);
		
		// every error except 26 stops the highlighter
		if (err != 26) {
			h.stop();
		}

		if (exporter.callback != null) {
			exporter.handler.post(new Runnable() {
				@Override
				public void run() {
					exporter.callback.onError(err);
				}
			});
		}
		return;
	}
	public void onHighlightingGeneratedNewFile(NexHighlighter h, String szFilename, int duration, long fileSize) {
		Log.d(HighlightExporter.TAG, "HighlighterListener:onHighlightingGeneratedNewFile fileName=" + szFilename + ", duration=" + duration + ", size=" + fileSize);
		// Split files found here go into the same list as the segment paths added on internal
		// stop.
		exporter.outputFiles.add(szFilename);
	}
	public void onHighlightingStart(NexHighlighter h) {
		Log.d(HighlightExporter.TAG, "HighlighterListener:onHighlightingStart");
	}
	public void onHighlighting(NexHighlighter h, int highlightPercent, int highlightDuration, long highlightSize) {
		Log.d(HighlightExporter.TAG, "HighlighterListener:onHighlighting highlightPercent=" + highlightPercent + ", highlightDuration=" + highlightDuration + ", highlightSize=" + highlightSize);
		// A percent is forwarded only when it differs from the last one, so repeated values
		// produce no extra callbacks.
		if (exporter.progress != highlightPercent) {
			exporter.progress = highlightPercent;
			if (exporter.callback != null) {
				exporter.handler.post(new Runnable() {
					@Override
					public void run() {
						// The posted task reads progress when it runs, so it may report a newer
						// value. The current position is 1-based, for example 2 of 3.
						exporter.callback.onProgress(exporter, exporter.progress, exporter.currentIndex + 1, exporter.segments.size());
					}
				});
			}
		}
	}
	public void onHighlightingChangeDuration(NexHighlighter h, int highlightDuration) {
		Log.d(HighlightExporter.TAG, "HighlighterListener:onHighlightingChangeDuration duration=" + highlightDuration);
	}
	public void onHighlightingEnd(NexHighlighter h, int highlightTime, long highlightSize) {
		Log.d(HighlightExporter.TAG, "HighlighterListener:onHighlightingEnd exportTime=" + highlightTime + ", exportSize=" + highlightSize);
	}
	public void onAsyncCmdComplete(NexHighlighter h, int command, int result, int highlightResultcode1, int highlightResultcode2) {
		Log.d(HighlightExporter.TAG, "HighlighterListener:onAsyncCmdComplete command=" + String.format("0x%08X", command) + ", result=" + result + ", param1=" + highlightResultcode1 + ", params2=" + highlightResultcode2);
		switch (command) {
		case NexHighlighter.NEXHIGHLIGHTER_ASYNC_CMD_PREPARE: // prepare finished
			// A failed prepare stops the highlighter, so the caller hears onCancelled from the
			// STOP branch rather than onError.
			if (result != 0) {

				Map<String, String> params = new HashMap<String, String>();
				params.put("Stop_Error_Prepare", Integer.toHexString(result));
				AnalyticsTracker.logEventWithParams(
						"Export_Step", params);
				
				h.stop();
				return;
			} else {
				// start is called before onPrepared is posted. onStarted follows when the START
				// command completes.
				int ret = h.start();

				Map<String, String> params = new HashMap<String, String>();
				params.put("Start", Integer.toHexString(ret));
				AnalyticsTracker.logEventWithParams(
						"Export_Step", params);
				
				if (exporter.callback != null) {
					exporter.handler.post(new Runnable() {
						@Override
						public void run() {
							exporter.callback.onPrepared();
						}
					});
				}
				return;
			}
		case NexHighlighter.NEXHIGHLIGHTER_ASYNC_CMD_START: // start finished
			if (exporter.callback != null) {
				exporter.handler.post(new Runnable() {
					@Override
					public void run() {
						exporter.callback.onStarted();
					}
				});
			}
			break;
		case NexHighlighter.NEXHIGHLIGHTER_ASYNC_CMD_STOP: // stop finished
			// Every recorded file is deleted, including those from segments that had already
			// finished.
			for (String file : exporter.outputFiles) {
				File out = new File(file);
				if (out.exists()) {
					out.delete();
				}
			}
			if (exporter.callback != null) {
				exporter.handler.post(new Runnable() {
					@Override
					public void run() {
						exporter.callback.onCancelled();
					}
				});
			}
			break;
		// The current segment is done. Its path is recorded, and the next segment is started from
		// inside this callback rather than through the handler.
		case NexHighlighter.NEXHIGHLIGHTER_ASYNC_CMD_INTERNAL_STOP: // current segment written
			ExportSegment segment = exporter.segments.get(exporter.currentIndex);
			String out = segment.outputPath;
			exporter.outputFiles.add(out);
			Log.d(HighlightExporter.TAG, "Exporter:onAsyncCmdComplete outputName=" + out + ", " + exporter.currentIndex + "/" + exporter.segments.size());
			if (exporter.currentIndex + 1 < exporter.segments.size()) {
				exporter.currentIndex++;
				exporter.startExport();
			} else {
				if (exporter.callback != null) {
					exporter.handler.post(new Runnable() {
						@Override
						public void run() {
							// The array is built when the task runs on the main thread.
							exporter.callback.onComplete(exporter.outputFiles.toArray(new String[]{}));
						}
					});
				}

				Map<String, String> params = new HashMap<String, String>();
				// Stores the number of output files in hexadecimal.
				params.put("Success", Integer.toHexString(exporter.outputFiles.size()));
				AnalyticsTracker.logEventWithParams(
						"Export_Step", params);
			}
			break;
		}
	}
	public void onDecoderInitComplete(NexHighlighter highlighter) {
		Log.d(HighlightExporter.TAG, "HighlighterListener:onDecoderInitComplete");
	}
	public void onStartAudioTask(NexHighlighter highlighter) {
		Log.d(HighlightExporter.TAG, "HighlighterListener:onStartAudioTask");
	}
	public void onStartVideoTask(NexHighlighter highlighter) {
		Log.d(HighlightExporter.TAG, "HighlighterListener:onStartVideoTask");
	}
	public void onStatusReport(NexHighlighter highlighter, int msg, int param1) {
		Log.d(HighlightExporter.TAG, "HighlighterListener:onStatusReport msg=" + msg + ", param1=" + param1);
	}
	public void onTime(NexHighlighter highlighter, int sec) {
		Log.d(HighlightExporter.TAG, "HighlighterListener:onTime sec=" + sec);
	}
}
