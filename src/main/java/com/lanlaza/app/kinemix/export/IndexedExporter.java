package com.lanlaza.app.kinemix.export;

/**
 * Adds only a fixed index read via getIndex. Export behaves as the base.
 */
public final class IndexedExporter extends HighlightExporter {

	private int index;

	public IndexedExporter(int index) {
		this.index = index;
	}

	public final int getIndex() {
		return index;
	}

}
