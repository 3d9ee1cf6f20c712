package com.lanlaza.app.kinemix.export;

/**
 * Adds only a fixed split time in milliseconds, read via getSplitTime. Export behaves as the base.
 */
public final class IndexedExporter extends HighlightExporter {

	private int splitTime;

	public IndexedExporter(int splitTime) {
		this.splitTime = splitTime;
	}

	public final int getSplitTime() {
		return splitTime;
	}

}
