// Stand-in for the Facebook SDK 3.x (a sign-in service that cannot be had here; not app code):
// the signed-in user. There is no sign-in screen: a session opens at once, and a request for more
// permissions is granted at once; each change is reported to the session's callbacks.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {
    private static Session activeSession;

    final Context context;
    private SessionState state = SessionState.CREATED;
    private final List<String> permissions = new ArrayList<String>();
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

    public Session(Context context) {
        this.context = context;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        bundle.putString("com.facebook.Session.state", session.state.name());
        bundle.putStringArrayList("com.facebook.Session.permissions", new ArrayList<String>(session.permissions));
    }

    /**
     * allowLoginUI is ignored: the session always opens at once and is returned, whereas the SDK
     * may show a login screen or return null.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public SessionState getState() {
        return state;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    public void openForRead(OpenRequest request) {
        if (request.callback != null) addCallback(request.callback);
        permissions.add("public_profile");
        change(SessionState.OPENED);
    }

    /**
     * The request's audience is ignored here.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        permissions.addAll(request.permissions);
        change(SessionState.OPENED_TOKEN_UPDATED);
    }

    /**
     * Always false, since no login screen is ever started; the SDK handles its own login result
     * and returns true for it.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    private void change(SessionState newState) {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, state, null);
        }
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        StatusCallback callback;

        public OpenRequest(Activity activity) {}

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        final List<String> permissions;
        SessionDefaultAudience audience;

        public NewPermissionsRequest(Activity activity, String... permissions) {
            this.permissions = Arrays.asList(permissions);
        }

        public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience) {
            this.audience = audience;
            return this;
        }
    }
}
