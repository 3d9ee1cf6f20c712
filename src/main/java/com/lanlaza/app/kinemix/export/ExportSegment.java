/*
 * Describes one output file of an export: its target path and the ordered clips that go into it.
 * The constructor builds a timestamped .mp4 path, and addClip appends clips, merging each into the
 * previous clip when the two run on from one another. inDuration holds the sum of every added
 * clip's duration, merged or not, and HighlightExporter uses it to advance the background music
 * between segments.
 */
package com.lanlaza.app.kinemix.export;

import android.os.Environment;
import android.text.format.Time;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.model.Clip;
import com.lanlaza.app.kinemix.model.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ExportSegment {

	final List<Clip> clips = new ArrayList<Clip>();
	String outputPath;
	public int inDuration;
	private int index;

	public ExportSegment() {
		this(-1, null);
	}
	/**
	 * A negative index leaves the suffix off the file name. If building the path throws, the
	 * exception is printed and outputPath stays null.
	 */
	public ExportSegment(int index, String dir) {
		this.index = index;
		try {
			StringBuffer sb = new StringBuffer();
			// With no directory given, the file goes in a KineMix folder on external storage.
			if (dir != null && dir.length() > 0) {
				sb.append(dir);
				if (!dir.endsWith(File.separator)) {
					sb.append(File.separator);
				} 
			} else {
				sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
				sb.append(File.separator + "KineMix");
				sb.append(File.separator);
			}
			Time t = new Time();
			t.setToNow();
			t.switchTimezone(Time.getCurrentTimezone());
			sb.append("KineMix_" + t.format("%Y%m%d_%H%M%S"));

			if (index >= 0)
				sb.append("_" + index);
			sb.append(".mp4");
			File file = new File(sb.toString());
			// The parent folders are created here so the highlighter can write the file later.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			outputPath = file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(HighlightExporter.TAG, "NexHighlighterActivity:NexExportSegment " + this);
	}
	/**
	 * A clip is merged into the last clip rather than appended when both are the same type and
	 * source and they join up; otherwise it is added as a new entry.
	 */
	public final void addClip(Clip clip) {
		Log.d(HighlightExporter.TAG, "Exporter:addClip[" + index + "] " + clip);
		if (clips.size() > 0) {
			Clip lastClip = clips.get(clips.size() - 1); 
			if (lastClip.getType() == MediaType.VIDEO) {
				// A video clip joins when it starts where the last one ends. For example, clips
				// 0–5000 and 5000–8000 become one clip 0–8000 with duration 8000, and inDuration
				// grows by 3000.
				if (lastClip.getType() == clip.getType()
				&& lastClip.getSource().equals(clip.getSource())
				&& lastClip.getEndTime() == clip.getStartTime()) {
					lastClip.setEndTime(clip.getEndTime());
					lastClip.setDuration(lastClip.getEndTime() - lastClip.getStartTime());
					inDuration += clip.getDuration();
					return;
				}
			} else if (lastClip.getType() == MediaType.IMAGE) {
				// An image clip joins when it has the same start time; the last clip's end is
				// pushed back by the new clip's duration.
				if (lastClip.getType() == clip.getType()
				&& lastClip.getSource().equals(clip.getSource())
				&& lastClip.getStartTime() == clip.getStartTime()) {
					lastClip.setEndTime(lastClip.getEndTime() + clip.getDuration());
					lastClip.setDuration(lastClip.getEndTime() - lastClip.getStartTime());
					inDuration += clip.getDuration();
					return;
				}
			}
		}
		clips.add(clip);
		inDuration += clip.getDuration();
	}
	@Override
	public final String toString() {
		return new StringBuffer().append("[ ")
			.append("outName=" + outputPath)
			.append(", outSize=0")
			.append(", outDuration=0")
			.append(", inDuration=" + inDuration)
			.append(" ]").toString();
	}

}
