// Stand-in for the Facebook SDK 3.x (a sign-in service that cannot be had here; not app code):
// who sees what the app publishes.
package com.facebook;

public enum SessionDefaultAudience {
    NONE, ONLY_ME, FRIENDS, EVERYONE
}
