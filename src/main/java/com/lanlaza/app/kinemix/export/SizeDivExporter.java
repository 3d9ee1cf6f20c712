/*
 * Exports like the base class, but its prepare hook passes the constructor's value, unchanged, to
 * setSplitFileSize instead of 0.
 */
package com.lanlaza.app.kinemix.export;

import com.lanlaza.app.common.util.Log;

public class SizeDivExporter extends HighlightExporter {
	private static String TAG = SizeDivExporter.class.getSimpleName();

	private long splitSize;

	public SizeDivExporter(int mb) {
		splitSize = mb;
	}
	@Override
	protected final void prepare() {
		Log.d(TAG, "SizeDivExporter:prepare mSplitSize=" + splitSize);
		highlighter.setSplitFileSize(splitSize);
	}

}
