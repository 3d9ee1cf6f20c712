/*
 * Posts a video file through a Facebook SDK Session behind the CloudStorage interface.
 * authenticate opens or reopens a session and returns a Task; the shared statusCallback signals
 * SUCCESS on it once the session reports opened, and sets the authenticated flag. uploadVideo
 * first waits for authentication. It then either publishes at once when "publish_stream" is
 * already granted, or queues a PendingUpload and requests that permission; the callback publishes
 * one queued upload each time the session reports opened. The lifecycle hooks attach or detach the
 * callback and forward activity results to the active session, so onActivityResult must reach this
 * object for login to finish.
 */
package com.lanlaza.sdk2.nexsns;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.model.OpenGraphObject;
import com.lanlaza.app.common.task.ResultTask;
import com.lanlaza.app.common.task.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class FacebookProvider extends CloudStorage {
    /**
     * Created lazily by getSession and registered as the SDK's active session. The status callback
     * overwrites it with whichever session it reports as opened.
     */
    Session session = null;

    private final Activity activity;
    private Privacy privacy = Privacy.EVERYONE;

    /**
     * Task from the latest authenticate call. The callback dereferences it on every error and
     * every opened state, so authenticate must have run before any session callback fires.
     */
    Task authTask = null;

    /**
     * Set to true only by the callback after an opened state, and never set back to false in this
     * class.
     */
    boolean authenticated = false;

    /**
     * One shared instance is registered by authenticate, onStart and onStop, so every session
     * state change lands here.
     */
    private Session.StatusCallback statusCallback = new Session.StatusCallback() {

        @Override
        public void call(Session session, SessionState state, Exception exception) {
            Log.d("NEXSNS_Facebook", "StatusCallback : state=" + state + " exception=" + exception + " _facebookSession=" + System.identityHashCode(FacebookProvider.this.session) + " session=" + System.identityHashCode(session) + " " + session + " pendingVideoUploads=" + pendingUploads.size());

            // The auth task fails only while not yet authenticated, but every queued upload fails
            // with the same error, which leaves the queue empty.
            if (exception != null) {
                Task.TaskError error = Task.makeTaskError((exception));
                if (!authenticated) {
                    authTask.sendFailure(error);
                }
                while (!pendingUploads.isEmpty()) {
                    pendingUploads.remove(0).task.sendFailure(error);
                }
                return;
            } else if (state.isOpened()) {// FB session is opened
                Log.d("NEXSNS_Facebook", "Facebook State is Opened Session.isOpened : " + session.isOpened() + " Task : " + authTask);

                // After openActiveSession the reported session can be a different object from the
                // one getSession created, so the cached field follows the SDK.
                FacebookProvider.this.session = session;


                // Only the head of the queue is published on each opened state. A granted publish
                // permission arrives as a further opened state, and that is what drives the queue.
                if (!pendingUploads.isEmpty()) {
                    Log.d("NEXSNS_Facebook", "pendingVideoUploads is not empty!!! ---------");
                    publishVideo(pendingUploads.remove(0));

                }
                // This check only logs; the SUCCESS signal below is sent regardless.
                if (authTask.didSignalEvent(Task.Event.SUCCESS)) { //signal SUCCESS EVENT so check if already did signal it before
                    Log.d("NEXSNS_Facebook", "arleady signal Success signal!!!");
                }

                authTask.signalEvent(Task.Event.SUCCESS);
                authenticated = true;

            }
        }
    };


    public FacebookProvider(Activity activity) {
        this.activity = activity;
        Log.d("NEXSNS_Facebook", "Activity : " + activity);
    }

    /**
     * No-op, matching getAccountCount returning 0.
     */
    @Override
    public void setSelectedAccountIndex(int index) {

    }

    @Override
    public PreparedUpload prepareUpload(File file) {
        return new FacebookUploadBuilder(this, file);
    }

    @Override
    public boolean supportsTags() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    /**
     * Returns true only when the package "com.facebook.katana" exists and its
     * ApplicationInfo.enabled flag is set. NameNotFoundException or a disabled app gives false.
     */
    @Override
    public boolean isInstalled() {

        boolean isEnabled = true;
        try {
            ApplicationInfo app = activity.getPackageManager().getApplicationInfo("com.facebook.katana", 0);

            Log.d("NEXSNS_Facebook", "Facebook app installed!!! ");

            //Check if Facebook app is enabled or not.
            if (app.enabled) {
                Log.d("NEXSNS_Facebook", "Facebook app is enabled!!! ");
            } else if (!app.enabled) {
                Log.d("NEXSNS_Facebook", "Facebook app is disabled!!! ");
                isEnabled = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("NEXSNS_Facebook", "Facebook app not installed!!! ");
            isEnabled = false;
        }
        return isEnabled;
    }

    @Override
    public boolean requiresLogin() {
        return false;
    }

    /**
     * An existing auth task is returned only if it has not failed and authenticated is true.
     * Otherwise a fresh Task replaces it: it succeeds immediately when already authenticated, or a
     * session open is started and the callback signals it later.
     */
    @Override
    public Task authenticate() {
        if (authTask != null && !authTask.didSignalEvent(Task.Event.FAIL)) {
            Log.d("NEXSNS_Facebook", "authenticate is not null or fail --- ");
            if (authenticated) {
                return authTask;
            }
        }
        Log.d("NEXSNS_Facebook", "authenticate was null so creating new TASk --- ");
        authTask = new Task();

        if (authenticated) {//FB session is opened
            authTask.signalEvent(Task.Event.SUCCESS);
            Log.d("NEXSNS_Facebook", "is already authenticated!!!! ");

        } else {
            Session facebookSession = getSession();
            // An opened, closed or opening session goes through the static openActiveSession with
            // the login UI allowed. The session that call produces is then stored by the callback.
            if (facebookSession.isOpened() || facebookSession.isClosed() || facebookSession.getState() == SessionState.OPENING) {
                Log.d("NEXSNS_Facebook", "opening Active Facebook Session again");
                //Session is opened, opening or closed, so open the active session again.

                Session.openActiveSession(activity, true, statusCallback);

            } else {
                Log.d("NEXSNS_Facebook", "opening new Facebook Session");
                // A session that is not yet opened, closed or opening is opened for read with
                // statusCallback attached to the request.
                Session.OpenRequest request = new Session.OpenRequest(activity).setCallback(statusCallback);
                facebookSession.openForRead(request);

            }
        }

        return authTask;
    }

    /**
     * Returns a task that already holds an empty list.
     */
    @Override
    public ResultTask<List<Category>> loadCategories() {
        ResultTask<List<Category>> task = new ResultTask<>();
        task.sendResult(Collections.<Category>emptyList());
        return task;
    }

    @Override
    public String getAccountName(int index) {
        return null;
    }

    @Override
    public int getAccountCount() {
        return 0;
    }

    @Override
    public void setAppKey(String appKey) {

    }

    @Override
    void setAppSecret(String appSecret) {

    }

    /**
     * Writes the active SDK session's state into outState when one exists.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Session session = Session.getActiveSession();
        if (session != null) {
            Session.saveSession(session, outState);
        }
    }

    @Override
    protected void onCreate(Bundle savedState) {

    }

    /**
     * Paired with onStop, so the callback is registered only while the activity is started.
     */
    @Override
    protected void onStart() {
        Log.d("NEXSNS_Facebook", "Facebook addCallback === ");
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().addCallback(statusCallback);
        }
    }

    @Override
    protected void onStop() {
        Log.d("NEXSNS_Facebook", "Facebook removeCallback ===");
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().removeCallback(statusCallback);
        }
    }

    /**
     * Login and permission screens report back through this result; the active session consumes it
     * and then notifies statusCallback.
     */
    @Override
    protected void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        Log.d("NEXSNS_Facebook", "onActivityResult--1");
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(act, requestCode, resultCode, data);
            Log.d("NEXSNS_Facebook", "onActivityResult--2");
        }

    }


    @Override
    protected void onPause() {

    }

    /**
     * FIFO queue of uploads waiting for publish permission. uploadVideo appends to it, and
     * statusCallback removes from the front.
     */
    List<PendingUpload> pendingUploads = new ArrayList<PendingUpload>();

    /**
     * Returns reuseTask when given, so a retry after authentication reports on the caller's
     * original task. When not authenticated, it calls authenticate and re-enters from both the
     * success and the completion listeners; a failure is forwarded to the returned task.
     */
    Task uploadVideo(final FacebookUploadBuilder upload, Task reuseTask, final String title, final String description) {
        final Task task = reuseTask != null ? reuseTask : new Task();
        Log.d("NEXSNS_Facebook", "uploadVideo---- 1 TASK : " + task + " reusetask : " + reuseTask);
        if (!authenticated) {
            // Not authenticated yet
            authenticate()
                    .onSuccess(new Task.OnTaskEventListener() {
                        @Override
                        public void onTaskEvent(Task taskob, Task.Event event) {
                            Log.d("NEXSNS_Facebook", "uploadVideo 2 --------authentication success ?  Event : " + event);
                            uploadVideo(upload, task, title, description);
                        }
                    })
                    .onFailure(new Task.OnFailListener() {
                        @Override
                        public void onFail(Task taskob, Task.Event event, Task.TaskError error) {
                            Log.d("NEXSNS_Facebook", "tasksendFailure ---> uploadVideo");
                            task.sendFailure(error);
                        }
                    })
                    .onComplete(new Task.OnTaskEventListener() {
                        @Override
                        public void onTaskEvent(Task taskob, Task.Event event) {
                            Log.d("NEXSNS_Facebook", "uploadVideo 2 --------authentication complete ?  Event : " + event);
                            uploadVideo(upload, task, title, description);
                        }
                    });
        } else {
            PendingUpload pending = new PendingUpload();
            pending.task = task;
            pending.upload = upload;

            Session facebookSession = getSession();
            Log.d("NEXSNS_Facebook", "getting publish permission! facebookSession.isOpened: " + facebookSession.isOpened() + "    Current permissions: " + facebookSession.getPermissions());

            // With publish_stream already granted, the upload skips the queue and is published at
            // once.
            if (facebookSession.getPermissions().contains("publish_stream")) { //publish permission already granted
                publishVideo(pending);
            } else {//request publish_stream permission before uploading the video.
                pendingUploads.add(pending);
                Session.NewPermissionsRequest permissionReq = new Session.NewPermissionsRequest(activity, "publish_stream");
                // The permission's default audience comes from the provider-level privacy field.
                // That field is private, starts as EVERYONE and is not reassigned in this class;
                // the per-upload privacy is applied in publishVideo.
                switch (this.privacy) {
                    case EVERYONE:
                        permissionReq.setDefaultAudience(SessionDefaultAudience.EVERYONE);
                        break;
                    case FRIENDS:
                        permissionReq.setDefaultAudience(SessionDefaultAudience.FRIENDS);
                        break;
                    case ONLY_ME:
                        permissionReq.setDefaultAudience(SessionDefaultAudience.ONLY_ME);
                        break;
                    // UNLISTED reaches this branch and throws.
                    default:
                        throw new RuntimeException("Privacy '" + this.privacy.name() + "' not supported by Facebook");
                }
                facebookSession.requestNewPublishPermissions(permissionReq);
            }
        }
        return task;
    }

    /**
     * Acts only when publish_stream is granted; otherwise it returns without signalling the task.
     */
    void publishVideo(PendingUpload pendingVideoUpload) {
        Session facebookSession = getSession();
        if (facebookSession.getPermissions().contains("publish_stream")) {
            Log.d("NEXSNS_Facebook", "publishVideo!!!! ");

            // Graph object that carries the title, description and privacy for the upload request
            // built below.
            OpenGraphObject uploadObject = OpenGraphObject.Factory.createForPost("kinemastertesting:kinemastervideo");

            String title = pendingVideoUpload.upload.title;
            String description = pendingVideoUpload.upload.description;
            File videoFile = pendingVideoUpload.upload.file;
            final long videofilesize = pendingVideoUpload.upload.file.length();
            final Task task = pendingVideoUpload.task;

            //Setting the video privacy.
            switch (pendingVideoUpload.upload.privacy) {
                case EVERYONE:
                    uploadObject.setProperty("privacy", "{'value':'EVERYONE'}");
                    break;
                case FRIENDS:
                    uploadObject.setProperty("privacy", "{'value':'ALL_FRIENDS'}");
                    break;
                case ONLY_ME:
                    uploadObject.setProperty("privacy", "{'value':'SELF'}");
                    break;
                default:
                    throw new RuntimeException("Privacy '" + pendingVideoUpload.upload.privacy + "' not supported by Facebook");
            }

            // Null title or description becomes "" so that both properties are always set.
            if (description == null)
                description = "";

            if (title == null)
                title = "";
            uploadObject.setProperty("title", title);
            uploadObject.setProperty("description", description);

            if (videoFile.exists()) {
                boolean fileSizeExceeded = false;

                //100MB=104857600 bytes
                if (videofilesize > 104857600){
                    Log.d("NEXSNS_Facebook", "File size exceeds 100 MB===(Facebook Upload)");
                    fileSizeExceeded =true;
                }

                if (!fileSizeExceeded) {

                    Request uploadRequest = null;
                    try {
                        // Built on Session.getActiveSession(), not the facebookSession local.
                        // Opening the file can throw FileNotFoundException, which fails the task
                        // with UPLOAD_FILE_NOT_FOUND.
                        uploadRequest = Request.newUploadVideoRequest(Session.getActiveSession(), videoFile, new Request.Callback() {
                            @Override
                            public void onCompleted(Response response) {
                                Log.d("NEXSNS_Facebook", "Video Response : " + response.getGraphObject());

                                if (response.getError() != null) {
                                    // An error message equal to "java.lang.RuntimeException:
                                    // Cancel", ignoring case, is reported as CANCEL instead of a
                                    // failure.
                                    if(response.getError().getErrorMessage().equalsIgnoreCase("java.lang.RuntimeException: Cancel")){
                                        task.signalEvent(Task.Event.CANCEL);
                                        Log.d("NEXSNS_Facebook", "Video Response (cancelled) : " + response.getGraphObject() + " error: " + response.getError().getErrorMessage());

                                    }else{
                                        String message = response.getError().getErrorMessage();
                                        Log.d("NEXSNS_Facebook", "Video Response (not cancelled) : " + response.getGraphObject() + " error: " + message);
                                        // Any other error signals FAIL and then sends a failure
                                        // carrying the message.
                                        task.signalEvent(Task.Event.FAIL);
                                        task.sendFailure((Task.makeTaskError(message)));
                                    }
                                }else if(response.getError() == null) {
                                    if (task.didSignalEvent(Task.Event.SUCCESS)) { //signal SUCCESS EVENT so check if already did signal it before
                                        Log.d("NEXSNS_Facebook", "arleady signal Success signal!!!");
                                    }
                                    // A successful upload signals COMPLETE; the SUCCESS check
                                    // above only logs.
                                    task.signalEvent(Task.Event.COMPLETE);
                                }
                            }
                        });

                        uploadRequest.setNexFBVideoUploadProg(new Request.NexFBVideoUploadProg() {
                            @Override
                            public void updateBytes(String response, int bytes) {
                                // Progress is bytes sent against the file size, capped at
                                // Integer.MAX_VALUE. For example, a 50,000,000-byte file reports a
                                // total of 50000000.
                                task.setProgress(bytes, (int) Math.min(videofilesize, Integer.MAX_VALUE));
                            }
                        });
                        uploadRequest.setGraphObject(uploadObject);
                    } catch (FileNotFoundException e) {
                        Log.d("NEXSNS_Facebook", "File not found :");
                        e.printStackTrace();
                        task.sendFailure(FacebookUploadError.UPLOAD_FILE_NOT_FOUND);
                        return;
                    }
                    // Runs in the background; the outcome arrives only through the callback above.
                    uploadRequest.executeAsync();

                    return;
                }
            }

            //File not exist or file size exceeded
            if (!videoFile.exists()) {
                task.sendFailure(FacebookUploadError.UPLOAD_FILE_NOT_FOUND);
            }else{
                task.sendFailure((FacebookUploadError.UPLOAD_FILE_TOO_BIG));
            }

            Log.d("NEXSNS_Facebook", "File not found -- 2");
        }
    }

    /**
     * Creates the session once and sets it as the SDK's active session. Later calls return the
     * cached field, which the status callback may have replaced.
     */
    private Session getSession() {
        if (session == null) {
            session = new Session(activity);
            Session.setActiveSession(session);
            Log.d("NEXSNS_Facebook", "getSession -- creating new session!!  facebookSession.isOpened: " + session.isOpened() + " session=" + System.identityHashCode(session));
        } else {
            Log.d("NEXSNS_Facebook", "getSession -- use existing session=" + System.identityHashCode(session));
        }
        return session;
    }
}
