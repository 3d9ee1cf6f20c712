package com.lanlaza.app.kinemix.manager;

import com.lanlaza.app.kinemix.export.HighlightExporter;

/**
 * Implemented by components that can be enabled and bound to a HighlightExporter.
 */
public interface ListenerAware {

    public boolean isEnabled();

    public void setListener(HighlightExporter exporter);

}
