/*
 * Plays a preview of a clip list on a surface view, with an optional soundtrack that restarts when
 * it ends, a play/pause button, a seek bar and time labels. onActivityCreated loads the clips and
 * volumes from the arguments or from the project manager, and starts the thumbnail load. The first
 * surfaceCreated calls startPlayback, which builds a ClipMediaPlayer and then the soundtrack
 * player. A main-looper handler message then polls progress every 500 ms and animates the seek
 * bar. Helper listeners and runnables in this package reach the package-private fields to react to
 * clip changes and replays. onPause and surfaceDestroyed tear playback down.
 */
package com.lanlaza.app.kinemix.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.manager.BooleanCallback;
import com.lanlaza.app.kinemix.manager.ClipMediaPlayer;
import com.lanlaza.app.kinemix.manager.ExportRunner;
import com.lanlaza.app.kinemix.manager.ProjectManager;
import com.lanlaza.app.kinemix.manager.ThumbnailCallback;
import com.lanlaza.app.kinemix.manager.ThumbnailLoader;
import com.lanlaza.app.kinemix.model.Audio;
import com.lanlaza.app.kinemix.model.Clip;
import com.lanlaza.app.kinemix.util.AppUtils;
import com.lanlaza.app.kinemix.util.DeviceUtils;
import com.lanlaza.app.kinemix.view.NexSurfaceView;

import java.util.List;

public class PreviewFragment extends BaseFragment implements Handler.Callback, SurfaceHolder.Callback, View.OnClickListener {
    final static String TAG = PreviewFragment.class.getSimpleName();
    static final int MSG_UPDATE_PROGRESS = 1;
    /**
     * Bound to the main looper with this fragment as its callback, so progress polling and posted
     * runnables touch views on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * Clip volume in percent, divided by 100 before setVolume. It is 100 when the clips come from
     * the arguments.
     */
    int volume;

    public PreviewFragment() { }

    ImageView thumbView;
    NexSurfaceView videoView;
    private ImageView playButton;
    SeekBar seekBar;
    private TextView playtimeView;
    private TextView durationView;
    private ViewGroup controllerField;
    private SurfaceHolder surfaceHolder;
    ClipMediaPlayer player;
    Audio audio;
    MediaPlayer soundTrackPlayer;
    /**
     * While true, a progress message neither updates nor reschedules itself, so polling ends until
     * a new message is sent.
     */
    boolean seeking;
    private List<Clip> clips;
    private String projectThumb;
    private int soundtrackVolume;
    private boolean controllerVisible;
    /**
     * True until the first surfaceCreated starts playback. It is saved across recreation, so a
     * restored fragment does not autoplay again.
     */
    private boolean firstPlay;
    /**
     * The running seek bar animation. It is cancelled and cleared before a new one starts and when
     * playback stops, so two animators never write to the bar.
     */
    Animator progressAnimator;

    /**
     * Formats position and duration as h:mm:ss. For example, 3725000 ms gives sec 3725 and min 62,
     * which prints as 1:02:05.
     */
    final void updatePlaytime(int position, long duration) {
        Log.d(TAG, "PreviewFragment:updatePlaytime position=" + position + ", duration=" + duration);
        int sec = (int)(position / 1e+3f);
        int min = (int)(sec / 60f);
        Log.d(TAG, "PreviewFragment:updatePlaytime sec=" + sec + ", min=" + min);
        playtimeView.setText(String.format("%d:%02d:%02d", min / 60, min % 60, sec % 60));

        // The duration is clamped to at least 1000 ms, so a shorter duration shows as 0:00:01.
        sec = (int) ((duration = Math.max(1000, duration)) / 1e+3f);
        min = (int)(sec / 60f);
        durationView.setText(String.format("%d:%02d:%02d", min / 60, min % 60, sec % 60));
    }

    /**
     * Replaces any soundtrack player with a new one for the audio, sets the volumes of both
     * players, and starts the soundtrack at the audio offset. It dereferences player, so it must
     * run after player is created, as startPlayback does. Any exception releases the soundtrack
     * and leaves the clip player running.
     */
    final void startSoundTrack() {
        if (audio != null) {
            releaseSoundTrack();
            soundTrackPlayer = new MediaPlayer();
            try {
                // API 16 and later mix both tracks at their percent volumes. Older devices mute
                // the clip and play the soundtrack at full volume.
                if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
                    float value = volume / 1e+2f;
                    player.setVolume(value, value);
                    value = soundtrackVolume / 1e+2f;
                    soundTrackPlayer.setVolume(value, value);
                } else {
                    player.setVolume(0, 0);
                    soundTrackPlayer.setVolume(1, 1);
                }
                // Bundled audio is read from the app assets through a file descriptor with its
                // start offset and length. Other paths go straight to setDataSource.
                if (audio.isBundle()) {
                    AssetFileDescriptor afd = activity.getAssets().openFd(audio.getPath());
                    soundTrackPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                } else {
                    soundTrackPlayer.setDataSource(audio.getPath());
                }
                // restart the soundtrack from its offset whenever it ends
                soundTrackPlayer.setOnCompletionListener(new CompletionListener.ForPreview(this));
                // prepare is synchronous, so seekTo and start can follow immediately.
                soundTrackPlayer.prepare();
                soundTrackPlayer.seekTo(audio.getOffset());
                soundTrackPlayer.start();
            } catch (Exception ignore) {
                releaseSoundTrack();
            }
        }
    }

    /**
     * Stops and releases the soundtrack player and clears the field. It does nothing when there is
     * no player, so repeated calls have no effect.
     */
    private void releaseSoundTrack() {
        if (soundTrackPlayer != null) {
            if (soundTrackPlayer.isPlaying()) {
                soundTrackPlayer.stop();
            }
            soundTrackPlayer.release();
            soundTrackPlayer = null;
        }
    }

    /**
     * Restarts the preview from scratch, but only while the view exists. It resets the progress UI
     * and replaces the clip player. If at least one clip exists, it then starts the clips and the
     * soundtrack, cross-fades from the thumbnail to the video over 400 ms, and begins progress
     * polling.
     */
    final void startPlayback() {
        if (getView() != null) {
            if (progressAnimator != null) {
                progressAnimator.cancel();
                progressAnimator = null;
            }
            seekBar.setProgress(0);
            playtimeView.setText("0:00:00");
            if (player != null) {
                player.release();
                player = null;
            }
            // With an empty clip list the player stays null, and only the reset UI remains.
            if (clips.size() > 0) {
                player = new ClipMediaPlayer();
                if (audio != null) {
                    if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
                        float value = volume / 1e+2f;
                        player.setVolume(value, value);
                    } else {
                        player.setVolume(0, 0);
                    }
                } else {
                    player.noOp();
                    player.setVolume(1, 1);
                }
                // Clips, display and listener are all set before playCurrentClip starts the
                // player.
                player.setClips(clips);
                player.setDisplay(surfaceHolder);
                player.setClipListener(new PreviewClipListener(this));
                player.playCurrentClip();
                // Must follow player creation, because startSoundTrack sets this player's volume.
                startSoundTrack();
                updatePlayButton();
                videoView.animate().alpha(1).setDuration(400).start();
                thumbView.animate().alpha(0).setDuration(400).start();
                // Clears any pending poll first so only one chain of progress messages runs.
                handler.removeMessages(MSG_UPDATE_PROGRESS);
                handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 500);
            }
        }
    }

    /**
     * Tears playback down. It removes every pending message and posted runnable from the handler,
     * including delayed replays, and cancels the seek animation. It then resets the labels,
     * releases both players and fades back to the thumbnail.
     */
    private void stopPlayback() {
        Log.d(TAG, "PreviewFragment:stopPlayback");
        handler.removeCallbacksAndMessages(null);
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
        playtimeView.setText("0:00:00");
        seekBar.setProgress(0);
        releaseSoundTrack();
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            // Called before release while player is still non-null, because updatePlayButton
            // dereferences it.
            updatePlayButton();
            player.release();
            player = null;
        }
        videoView.animate().alpha(0).setDuration(400).start();
        thumbView.animate().alpha(1).setDuration(400).start();
    }

    /**
     * Shows the pause icon while the player is playing and the play icon otherwise. player must be
     * non-null.
     */
    private void updatePlayButton() {
        if (player.isPlaying()) {
            playButton.setImageResource(R.drawable.selector_player_controller_pause_button);
        } else {
            playButton.setImageResource(R.drawable.selector_player_controller_play_button);
        }
    }

    /**
     * Fades the controller in or out, records the state, and forwards it to the activity when the
     * activity implements BooleanCallback.
     */
    @Override
    public final void setControlsVisible(boolean visible) {
        Log.d(TAG, "PreviewFragment:updateController " + visible + ", getView=" + getView());
        if (visible) {
            AppUtils.fadeIn(controllerField);
        } else {
            AppUtils.fadeOut(controllerField);
        }
        controllerVisible = visible;
        if (activity instanceof BooleanCallback) {
            ((BooleanCallback)activity).setControlsVisible(controllerVisible);
        }
    }

    /**
     * Handles the progress poll. Every 500 ms while not seeking, it turns the position into
     * thousandths of the duration. When that value changes, it updates the labels and animates the
     * seek bar from its current value over 500 ms, which matches the poll interval. Returns true
     * for this message and false for any other.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean retval = false;
        switch (msg.what) {
            case MSG_UPDATE_PROGRESS: {
                if (!seeking) {
                    Log.d(TAG, "PreviewFragment:updateProgress " + player.isPlaying() + ", " + player.getDuration());
                    if (player.isSourceSet()) {
                        final long duration = player.getDuration();
                        if (duration > 0) {
                            final int position = player.getPlaybackPosition();
                            // For example, position 30000 of 120000 ms gives progress 250.
                            int progress = (int) (position * 1e+3f / duration);
                            Log.d(TAG, "PreviewFragment:updateProgress progress=" + progress + ", position=" + position + ", duration=" + duration);
                            if (progress != seekBar.getProgress()) {
                                updatePlaytime(position, duration);
                                if (progressAnimator != null) {
                                    progressAnimator.cancel();
                                    progressAnimator = null;
                                }
                                Animator animator = ValueAnimator.ofObject(new ProgressEvaluator.ForPreview(this), seekBar.getProgress(), progress);
                                animator.setInterpolator(new LinearInterpolator());
                                animator.setDuration(500);
                                animator.start();
                                progressAnimator = animator;
                            }
                        }
                    }
                    // Reschedules even when no source is set yet or the duration is 0, so polling
                    // keeps going until seeking or stopPlayback ends it.
                    handler.removeMessages(MSG_UPDATE_PROGRESS);
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 500);
                }
                retval = true;
                break;
            }
        }
        return retval;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Clips passed in the arguments play at full clip volume, with no soundtrack or project
        // thumbnail. Otherwise the project supplies the clips, audio, thumbnail and volumes, and
        // an empty project finishes the activity.
        if (getArguments() != null && getArguments().containsKey("extra_clips")) {
            clips = getArguments().getParcelableArrayList("extra_clips");
            volume = 100;
            soundtrackVolume = 0;
        } else {
            final ProjectManager projectManager = ProjectManager.getInstance(activity);
            clips = projectManager.getClips();
            if (clips == null || clips.size() == 0) {
                activity.finish();
                return;
            }
            audio = projectManager.getAudio();
            projectThumb = projectManager.getProjectThumb();
            volume = projectManager.getVideoVolume();
            soundtrackVolume = projectManager.getAudioVolume();
        }

        ThumbnailCallback callback = new ImageLoadCallback(this);
        // From a project, the thumbnail is the project's thumb; otherwise it is the first
        // clip's frame at time 0.
        if (projectThumb != null) {
            ThumbnailLoader.getInstance(activity).displayWithCallback(thumbView, projectThumb, callback);
        } else if (clips.size() > 0) {
            Clip clip = clips.get(0);
            ThumbnailLoader.getInstance(activity).displayAtPositionWithCallback(thumbView, clip.getSourcePath(), 0, callback);
        }

        SurfaceHolder holder = videoView.getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Registering this fragment as the holder callback lets surfaceCreated trigger the first
        // playback.
        holder.addCallback(this);
        surfaceHolder = holder;
        // Defaults to true on a fresh start. A restored fragment takes the saved value.
        firstPlay = savedInstanceState != null ? savedInstanceState.getBoolean("extra_firstplay", true) : true;

        controllerVisible = true;
        // With an ExportRunner activity, the controller starts visible exactly when isExporting() is
        // false.
        if (activity instanceof ExportRunner) {
            controllerVisible = !((ExportRunner)activity).isExporting();
        }
        // Sets the visibility directly, without the fade that setControlsVisible uses.
        controllerField.setVisibility(!controllerVisible ? View.GONE : View.VISIBLE);
        if (activity instanceof BooleanCallback) {
            ((BooleanCallback)activity).setControlsVisible(controllerVisible);
        }
    }

    /**
     * For request code 32784, restarts playback through a runnable posted to the handler rather
     * than calling it directly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode);
        if (requestCode == 32784) {
            handler.post(new ActivityResultRunnable(this));
        }
    }

    /**
     * Tapping the content or the video toggles the controller. The play button pauses or resumes
     * both players together and stops or restarts progress polling with them. If there is no
     * player with a source, the play button starts playback from scratch.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.content:
            case R.id.video: {
                setControlsVisible(!controllerVisible);
                break;
            }
            case R.id.play: {
                if (player != null && player.isSourceSet()) {
                    if (player.isPlaying()) {
                        player.pause();
                        if (soundTrackPlayer != null) {
                            soundTrackPlayer.pause();
                        }
                        if (progressAnimator != null) {
                            progressAnimator.cancel();
                            progressAnimator = null;
                        }
                        handler.removeMessages(MSG_UPDATE_PROGRESS);
                    } else {
                        player.start();
                        if (soundTrackPlayer != null) {
                            soundTrackPlayer.start();
                        }
                        handler.removeMessages(MSG_UPDATE_PROGRESS);
                        handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 500);
                    }
                    updatePlayButton();
                } else {
                    startPlayback();
                }
                break;
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_preview, null);

        // The root gets android.R.id.content so onClick recognises taps on it.
        content.setId(android.R.id.content);
        content.setOnClickListener(this);

        thumbView = AppUtils.findViewCached(content, R.id.thumb);
        // The thumbnail starts transparent, and ImageLoadRunnable fades it in once loaded.
        thumbView.setAlpha(0);
        videoView = AppUtils.findViewCached(content, R.id.video);
        videoView.setBackgroundColor(Color.TRANSPARENT);
        videoView.setOnClickListener(this);
        // The video view starts transparent, and startPlayback fades it in.
        videoView.setAlpha(0);
        playButton = AppUtils.findViewCached(content, R.id.play);
        playButton.setOnClickListener(this);
        seekBar = AppUtils.findViewCached(content, R.id.seek);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener.ForPreview(this));
        playtimeView = AppUtils.findViewCached(content, R.id.playtime);
        durationView = AppUtils.findViewCached(content, R.id.duration);
        controllerField = AppUtils.findViewCached(content, R.id.controller_field);

        return content;
    }

    /**
     * Cancels the animator and all handler work and unhooks the surface callback, so nothing
     * touches the views after they are gone.
     */
    public void onDestroyView() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
        handler.removeCallbacksAndMessages(null);
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
        }
        super.onDestroyView();
    }

    public void onPause() {
        // Playback is released rather than paused. After the first play, surfaceCreated no longer
        // restarts it, so the play button does.
        stopPlayback();
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves firstPlay so a recreated fragment does not autoplay again once playback has begun.
        outState.putBoolean("extra_firstplay", firstPlay);
    }

    public void onStop() {
        super.onStop();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) { }

    /**
     * Starts playback only while firstPlay is set, and clears the flag after startPlayback.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "PreviewFragment:surfaceCreated");
        if (firstPlay) {
            startPlayback();
            firstPlay = false;
        }
    }

    /**
     * Stops playback when the surface goes away and unregisters this callback, so later surface
     * events on this holder no longer reach it.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "PreviewFragment:surfaceDestroyed");
        stopPlayback();
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
        }
    }
}
