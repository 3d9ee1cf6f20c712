/*
 * Predicate over Android views that returns whether a given view is accepted.
 */
package com.lanlaza.app.kinemix.view;

import android.view.View;

public interface ViewFilter {
    boolean accept(View v);
}
