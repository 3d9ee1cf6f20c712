/*
 * Base class of the upload providers, with defaults that let a provider override only what its
 * service needs. The lifecycle hooks are called by ActivityDelegate and do nothing here.
 * authenticate and loadCategories return tasks that have already finished. Only prepareUpload must
 * be written by each provider. The flags default to available, but not supported or installed,
 * with no login.
 */
package com.lanlaza.sdk2.nexsns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanlaza.app.common.task.ResultTask;
import com.lanlaza.app.common.task.Task;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * One upload service. ActivityDelegate hands it the activity's lifecycle and results; a provider
 * overrides only the members it uses.
 */
public abstract class CloudStorage {

    protected void onCreate(Bundle savedInstanceState) {}

    protected void onStart() {}

    protected void onResume() {}

    protected void onPause() {}

    protected void onStop() {}

    protected void onSaveInstanceState(Bundle outState) {}

    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}

    /** Signs in (or links the account); SUCCESS once the provider may upload. */
    public Task authenticate() {
        // The task is signalled before it is returned. A caller's listeners still run, because a
        // finished task calls late listeners at once, as CommonTaskTest checks.
        Task task = new Task();
        task.signalEvent(Task.Event.SUCCESS);
        return task;
    }

    public ResultTask<List<Category>> loadCategories() {
        // The task already holds an empty list, so a provider with no categories needs no
        // override.
        ResultTask<List<Category>> task = new ResultTask<List<Category>>();
        task.sendResult(Collections.<Category>emptyList());
        return task;
    }

    /** Null when the file does not exist. */
    public abstract PreparedUpload prepareUpload(File file);

    /**
     * There are no accounts by default: the count is 0 and the name is null for any index.
     */
    public String getAccountName(int index) {
        return null;
    }

    public int getAccountCount() {
        return 0;
    }

    public void setSelectedAccountIndex(int index) {}

    public void setAppKey(String appKey) {}

    /**
     * Package-private, unlike setAppKey, so only code in this package can pass a secret.
     */
    void setAppSecret(String appSecret) {}

    public boolean supportsTags() {
        return false;
    }

    public boolean isAvailable() {
        return true;
    }

    public boolean isSupported() {
        return false;
    }

    public boolean isInstalled() {
        return false;
    }

    public boolean requiresLogin() {
        return false;
    }
}
