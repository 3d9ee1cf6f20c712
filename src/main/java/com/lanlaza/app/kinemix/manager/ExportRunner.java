/*
 * Pairs a query of whether an export is running with a call that runs one through a given
 * HighlightExporter.
 */
package com.lanlaza.app.kinemix.manager;

import com.lanlaza.app.kinemix.export.HighlightExporter;

/**
 * Implemented by components that run an export with a given HighlightExporter.
 */
public interface ExportRunner {

    public boolean isExporting();

    public void runExport(HighlightExporter exporter);

}
