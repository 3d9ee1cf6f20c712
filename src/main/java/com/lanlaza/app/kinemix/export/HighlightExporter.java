/*
 * Writes a list of ExportSegments one after another through a single NexHighlighter. The steps are
 * init, addSegment for each segment, optionally setBgm and setVolume, then startExport.
 * startExport only sets up and prepares segment currentIndex. HighlighterListener reacts to the
 * asynchronous prepare, start and internal stop results, advances currentIndex and calls
 * startExport again for the next segment. Results reach the ExportCallback through the main-thread
 * handler.
 */
package com.lanlaza.app.kinemix.export;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.analytics.AnalyticsTracker;
import com.lanlaza.app.kinemix.model.Clip;
import com.lanlaza.app.kinemix.model.MediaType;
import com.lanlaza.sdk.nexhighlighter.NexHighlighter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HighlightExporter {

	static final String TAG = HighlightExporter.class.getSimpleName();
	
	protected final NexHighlighter highlighter = new NexHighlighter();
	/**
	 * Every callback to the caller is posted through this handler, so they all run on the main
	 * thread.
	 */
	protected final Handler handler = new Handler(Looper.getMainLooper());
	protected final List<ExportSegment> segments = new ArrayList<ExportSegment>();
	ExportCallback callback;
	List<String> outputFiles = new ArrayList<String>();

	int progress;
	int currentIndex;

	private String bgmPath = null;
	private int bgmStart = 0;
	private int bgmOffset = 0;
	private int bgmDuration = 0;

	private int volumeLeft = 50;
	private int volumeRight = 50; 

	/**
	 * This is a hook called before each segment's prepare; the base sets a split size of 0, and
	 * SizeDivExporter overrides it.
	 */
	protected void prepare() {
		highlighter.setSplitFileSize(0L);
	}
	
	public final void setVolume(int left, int right) {
		volumeLeft = left;
		volumeRight = right;
	}
	public final void init(Context context, long targetSize, ExportCallback callback) {
		
		boolean multiThread = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
		
		// init resets the file list and the segment position, but segments added before stay in
		// the list.
		currentIndex = 0;
		outputFiles.clear();
		highlighter.init(context, -1, targetSize, multiThread);
		highlighter.setListener(new HighlighterListener(this));
		this.callback = callback;
	}
	public final void addSegment(ExportSegment seg) {
		segments.add(seg);
		Log.d(TAG, "Exporter:addSegment " + segments.size());
	}
	public final void setBgm(String path, int startTimeMS, int duration) {
		bgmPath = path;
		bgmStart = startTimeMS;
		bgmDuration = duration;
	}
	/**
	 * It must follow init, which throws otherwise. The order is: section info from the segment's
	 * clips, the music, the prepare hook, the output path, then prepare. The result comes back
	 * later in HighlighterListener.onAsyncCmdComplete.
	 */
	public final void startExport() {
		if (!highlighter.isInitialized())
			throw new IllegalStateException("Highlighter not initialized");

		// Setting -1 makes the listener treat the first percent it receives as a change.
		progress = -1;

		highlighter.resetsectioninfo();
		final ExportSegment segment = segments.get(currentIndex);
		for (Clip clip : segment.clips) {
			Log.d(TAG, "Exporter:start sectioninfo path=" + clip.getSourcePath() + ", startTime=" + clip.getStartTime() + ", endTime=" + clip.getEndTime() + ", type=" + clip.getType() + ", subtitle=" + clip.getSubtitle());
			highlighter.setsectioninfo(clip.getSourcePath(), clip.getStartTime(), clip.getEndTime(), (clip.getType() == MediaType.IMAGE), clip.getSubtitle());
		}
		if (bgmPath != null) {
			// The first segment starts the music at bgmStart. Later segments advance the offset by
			// the previous segment's inDuration, wrapping past the end back to bgmStart unless the
			// music starts at its end.
			if (currentIndex == 0)
				bgmOffset = bgmStart;
			else {
				// For example, with bgmStart 10000, bgmDuration 60000, an offset of 50000 and a
				// previous inDuration of 25000, the offset becomes 75000 and then wraps to 75000 -
				// 60000 + 10000 = 25000.
				bgmOffset += segments.get(currentIndex - 1).inDuration;
				while (bgmOffset > bgmDuration && bgmStart < bgmDuration)
					bgmOffset = bgmOffset - bgmDuration + bgmStart;
			}
			Log.d(TAG, "Exporter:start BGM offset=" + bgmOffset + ", index=" + currentIndex);
			highlighter.setBgm(bgmPath, bgmOffset, 0L);
			highlighter.setVolume(volumeLeft, volumeRight);
		}
		
		prepare();

		highlighter.setProperty(NexHighlighter.NexHighlighterProperty.OUTPUT_FILE_PATH, segment.outputPath);
		int ret = highlighter.prepare();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("Prepare", Integer.toHexString(ret));
		AnalyticsTracker.logEventWithParams(
				"Export_Step", params);
		
		Log.d(TAG, "Exporter:start ret=" + ret);
	}
	/**
	 * Stopping leads to the listener's STOP branch, which deletes the recorded outputs and reports
	 * onCancelled.
	 */
	public final void cancel() {
		Log.d(TAG, "Exporter:cancel " + highlighter);
		if (highlighter != null) {
			int ret = highlighter.stop();
			Map<String, String> params = new HashMap<String, String>();
			params.put("Stop_Force", Integer.toHexString(ret));
			AnalyticsTracker.logEventWithParams(
					"Export_Step", params);
		}		
	}

}
