/*
 * When the shrink-and-fade animation of a project card ends, this deletes the project. It removes
 * the project row by _id, then the source and clip rows by projectId, logs an analytics event, and
 * sends a local project-delete broadcast with the project id. The broadcast is synchronous, so
 * registered receivers run before this callback returns.
 */
package com.lanlaza.app.kinemix.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanlaza.app.kinemix.database.KinemixDatabase;
import com.lanlaza.app.kinemix.analytics.AnalyticsTracker;

final class DeleteAnimationListener extends AnimatorListenerAdapter {
    private DeleteConfirmListener owner;

    DeleteAnimationListener(final DeleteConfirmListener owner) {
        this.owner = owner;
    }


    @Override
    public final void onAnimationEnd(final Animator animation) {
        // The id is read from the owner's fragment only when the animation ends, so that fragment
        // must still hold its project at that point.
        int projectId = owner.fragment.project.getProjectId();
        KinemixDatabase database = KinemixDatabase.getInstance(owner.fragment.activity);
        database.delete("project", "_id='"+projectId+"'");
        database.delete("source", "projectId='"+projectId+"'");
        database.delete("clip", "projectId='"+projectId+"'");

    	AnalyticsTracker.logEvent("Prj_Remove");

        Intent intent = new Intent("com.lanlaza.app.kinemix.ACTION_PROJECT_DELETE");

        intent.putExtra("extra_project_id", projectId);
        LocalBroadcastManager.getInstance(owner.fragment.activity).sendBroadcastSync(intent);
    }
}
