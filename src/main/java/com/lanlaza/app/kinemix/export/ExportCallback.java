/*
 * Declares the events an export reports to its caller; HighlighterListener posts each of them to
 * the main thread.
 */
package com.lanlaza.app.kinemix.export;

public interface ExportCallback {

	public void onPrepared();
	public void onStarted();
	public void onProgress(HighlightExporter exporter, int percent, int current, int max);
	public void onComplete(String[] paths);
	public void onCancelled();
	public void onError(int err);

	
}
