/*
 * Handles a clip change in the preview player. It resizes the video view so the new video keeps
 * its aspect ratio at the view's current height, and clears any still frame. For an image clip it
 * loads the still and mutes the player. For any other clip it sets the player volume according to
 * whether a soundtrack exists.
 */
package com.lanlaza.app.kinemix.fragment;

import android.os.Build;
import android.view.ViewGroup;

import com.lanlaza.app.kinemix.manager.ThumbnailLoader;
import com.lanlaza.app.kinemix.model.Clip;
import com.lanlaza.app.kinemix.model.MediaType;
import com.lanlaza.app.kinemix.util.DeviceUtils;

final class ClipChangedRunnable implements Runnable {
    private final Clip clip;
    PreviewClipListener owner;

    ClipChangedRunnable(PreviewClipListener owner, Clip clip) {
        this.owner = owner;
        this.clip = clip;
    }

    public final void run() {
        if (owner.fragment.player != null) {
            // Width follows the height ratio and is rounded by adding 0.5. For example, a 540-high
            // view with a 1920x1080 video gives a ratio of 0.5 and a width of (int)960.5 = 960.
            final float ratio = owner.fragment.videoView.getHeight() / (float)owner.fragment.player.getVideoHeight();
            final ViewGroup.LayoutParams params = owner.fragment.videoView.getLayoutParams();
            params.width = (int)(owner.fragment.player.getVideoWidth() * ratio + 0.5f);
            params.height = owner.fragment.videoView.getHeight();
            owner.fragment.videoView.setLayoutParams(params);
        }
        owner.fragment.videoView.setFrame(null);
        // Image clips get their still at the clip's start time. The callback draws it into the
        // video view, and the player is silenced.
        if (clip.getType() == MediaType.IMAGE) {
            ThumbnailLoader.getInstance(owner.fragment.activity).loadBitmapAtPosition(clip.getSourcePath(), clip.getStartTime(), new ClipImageLoadCallback(this));
            if (owner.fragment.player != null) {
                owner.fragment.player.setVolume(0, 0);
            }
        } else {
            if (owner.fragment.audio != null) {
                // With a soundtrack, API 16 and later play the clip at volume percent divided by
                // 100 (for example, 80 becomes 0.8). Older devices mute the clip so only the
                // soundtrack is heard.
                if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
                    float value = owner.fragment.volume / 1e+2f;
                    if (owner.fragment.player != null) {
                        owner.fragment.player.setVolume(value, value);
                    }
                } else if (owner.fragment.player != null) {
                    owner.fragment.player.setVolume(0, 0);
                }
            } else {
                // Without a soundtrack the clip plays at full volume.
                if (owner.fragment.player != null) {
                    owner.fragment.player.setVolume(1, 1);
                }
            }
        }
    }

}
