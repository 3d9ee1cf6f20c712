/*
 * Posted by ProjectFragment.refresh to copy the project's summary into the summary view from the
 * view's message queue.
 */
package com.lanlaza.app.kinemix.fragment;

final class UpdateSummaryRunnable implements Runnable {
    private ProjectFragment fragment;

    UpdateSummaryRunnable(final ProjectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
    	fragment.summaryView.setText(fragment.project.getSummary());
    }
}
