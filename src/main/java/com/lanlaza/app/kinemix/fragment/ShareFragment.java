/*
 * Plays an exported project video on a surface with play/pause, a seek bar and time labels, and
 * offers share actions. These either push a post fragment onto the back stack, ask the activity to
 * upload, or send the file through the system share chooser. Playback starts from surfaceCreated
 * or the play button via startPlayback, which builds a VideoPlayer whose PreparedListener and
 * CompletionListener, along with SeekBarListener, drive the package-visible fields. A main-looper
 * Handler posts MESSAGE_UPDATE every UPDATE_INTERVAL ms while playing to move the seek bar. The
 * listeners share the seeking flag and progressAnimator to coordinate who moves the bar.
 */
package com.lanlaza.app.kinemix.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.activity.ExportActivity;
import com.lanlaza.app.kinemix.activity.NexSNSActivity;
import com.lanlaza.app.kinemix.analytics.AnalyticsTracker;
import com.lanlaza.app.kinemix.listener.TimedTextListener;
import com.lanlaza.app.kinemix.manager.BooleanCallback;
import com.lanlaza.app.kinemix.manager.ExportRunner;
import com.lanlaza.app.kinemix.manager.VideoPlayer;
import com.lanlaza.app.kinemix.model.Project;
import com.lanlaza.app.kinemix.model.ShareData;
import com.lanlaza.app.kinemix.util.AppUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShareFragment extends BaseFragment implements Handler.Callback, SurfaceHolder.Callback, View.OnClickListener {
    private static final String TAG = ShareFragment.class.getSimpleName();
    private static final String EXTRA_FIRSTPLAY = "extra_firstplay";
    /**
     * What code of the periodic progress message; UPDATE_INTERVAL is its delay in milliseconds.
     */
    static final int MESSAGE_UPDATE = 1;
    static final int UPDATE_INTERVAL = 500;
    /**
     * Bound to the main looper with this fragment as its callback, so handleMessage runs on the UI
     * thread where it touches views.
     */
    Handler handler = new Handler(Looper.getMainLooper(), this);
    private SurfaceHolder surfaceHolder;
    /**
     * Decides whether surfaceCreated starts playback; it is saved in onSaveInstanceState and
     * defaults to true.
     */
    private boolean firstPlay;
    private String videoPath;
    private final FragmentManager.OnBackStackChangedListener backStackListener = new BackStackListener(this);

    VideoPlayer player;
    View videoBackground;
    SurfaceView videoView;
    /**
     * Mirrors whether contentField is shown; BackStackListener and CompletionListener read it, and
     * toggleControls flips it.
     */
    boolean controlsVisible;
    ViewGroup contentField;
    private ImageView playButton;
    SeekBar seekBar;
    /**
     * True while the user's finger is on the seek bar, which makes handleMessage drop its ticks.
     */
    boolean seeking;
    private TextView playtimeView, durationView;

    ViewGroup postField;
    /**
     * The seek-bar animation currently running, if any; it is cancelled before a new one starts
     * and on drag start, pause, completion and onDestroyView.
     */
    Animator progressAnimator;

    private ImageButton facebookButton, youtubeButton, googlePlusButton, etcButton;

    private Project project;



    /**
     * Formats both times as h:mm:ss from milliseconds, so 3725000 becomes 1:02:05. The duration is
     * raised to at least 1000 ms, so a zero or unknown length reads 0:00:01 rather than 0:00:00.
     */
    final void updateTimeLabels(int playTime, long duration) {
        playtimeView.setText(String.format("%d:%02d:%02d", playTime / 1000 / 60 / 60, playTime / 1000 / 60 % 60, playTime / 1000 % 60));
        duration = Math.max(1000, duration);
        durationView.setText(String.format("%d:%02d:%02d", (int) (duration / 1000 / 60 / 60), (int) (duration / 1000 / 60 % 60), (int) (duration / 1000 % 60)));
    }

    /**
     * Does nothing unless the export file exists. Each call releases any earlier player and builds
     * a new one, wiring the prepared and completion listeners before the data source is set. The
     * clip actually starts in PreparedListener.onPrepared.
     */
    final void startPlayback() {
        Log.d(TAG, "ShareFragment:startPlayback mVideoPath=" + videoPath);
        if (videoPath != null) {
            final File file = new File(videoPath);
            if (file.exists()) {
                if (player != null) {
                    player.release();
                }
                player = new VideoPlayer(activity);
                player.setOnPreparedListener(new PreparedListener(this));
                player.setOnCompletionListener(new CompletionListener(this));

                if (getActivity() instanceof ExportActivity)
                    player.setTimedTextListener((TimedTextListener)getActivity());
                String name = file.getName();
                // Subtitles are looked up next to the video, with the same base name
                String srtPath = file.getParentFile().getAbsolutePath() + "/" + name.substring(0, name.lastIndexOf(".")) + ".srt";
                // For /sdcard/out/clip.mp4 this checks /sdcard/out/clip.srt; when that file is
                // absent, the player gets a null subtitle path.
                if (new File(srtPath).exists()) {
                    Log.d(TAG, "### subtitle srtPath=" + srtPath);
                    player.setDataSource(Uri.parse(file.getAbsolutePath()), srtPath, surfaceHolder);
                } else {
                    player.setDataSource(Uri.parse(file.getAbsolutePath()), null, surfaceHolder);
                }

            }
        }
    }

    /**
     * Flips controlsVisible and fades contentField to match, then passes the new state to a
     * BooleanCallback activity so its own controls follow.
     */
    final void toggleControls() {
        if (controlsVisible) {
            AppUtils.fadeOut(contentField);
            controlsVisible = false;
        } else {
            AppUtils.fadeIn(contentField);
            controlsVisible = true;
        }
        if (activity instanceof BooleanCallback) {
            ((BooleanCallback) activity).setControlsVisible(controlsVisible);
        }
    }


    /**
     * Shows the pause icon only while a player is playing; with no player or a paused one it shows
     * play.
     */
    final void updatePlayButton() {
        if (player != null && player.isPlaying()) {
            playButton.setImageResource(R.drawable.selector_player_controller_pause_button);
        } else {
            playButton.setImageResource(R.drawable.selector_player_controller_play_button);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_UPDATE: {
                // The tick is dropped without rescheduling, so the loop stays stopped until
                // onStopTrackingTouch, the play button or onPrepared posts a new message.
                if (seeking || player == null) {
                    return true;
                }
                final long duration = player.getDuration();
                if (duration > 0) {
                    final int playTime = player.getCurrentPosition();
                    // Maps the position onto the bar's 0 to 1000 scale, so 30000 ms of a 120000 ms
                    // clip gives 250.
                    final int progress = (int) (playTime * 1000f / duration);
                    if (progress != seekBar.getProgress()) {
                        updateTimeLabels(playTime, duration);
                        if (progressAnimator != null) {
                            progressAnimator.cancel();
                            progressAnimator = null;
                        }
                        // diff is the playback time between the bar's current spot and the real
                        // position, and it sets the animation length, capped at two intervals
                        // (1000 ms). A 400 ms gap animates in 400 ms, a backward jump uses its
                        // absolute size, and TimeEvaluator refreshes the labels on each frame.
                        final int diff = playTime - (int) ((float) seekBar.getProgress() * duration / 1000f);
                        final Animator animator = ValueAnimator.ofObject(new TimeEvaluator(this, duration), seekBar.getProgress(), progress);
                        animator.setInterpolator(new LinearInterpolator());
                        animator.setDuration(Math.min(Math.abs(diff), UPDATE_INTERVAL * 2));
                        animator.start();
                        progressAnimator = animator;
                    }
                }
                // The loop is rescheduled only while playing, so a pause or the end of the clip
                // stops it.
                if (player.isPlaying()) {
                    handler.removeMessages(MESSAGE_UPDATE);
                    handler.sendEmptyMessageDelayed(MESSAGE_UPDATE, UPDATE_INTERVAL);
                }
                return true;
            }
        }
        // Other message codes are reported as unhandled.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Paired with the removal in onDestroyView.
        getFragmentManager().addOnBackStackChangedListener(backStackListener);

        final Bundle arguments = getArguments();
        project = arguments.getParcelable("extra_project");
        // Without a project or a non-empty export path there is nothing to play, so the activity
        // is closed and the surface callback is never registered.
        if (project == null) {
            activity.finish();
            return;
        }
        Log.d(TAG, "ShareFragment:onActvityCreated mProject=" + project);
        final int exportIndex = arguments.getInt("extra_index");
        videoPath = project.getExportPath(exportIndex);

        if (videoPath == null || videoPath.length() <= 0) {
            activity.finish();
            return;
        }

        // firstPlay is true on a fresh start, and also when the saved state lacks the key.
        firstPlay = savedInstanceState == null ? true : savedInstanceState.getBoolean(EXTRA_FIRSTPLAY, true);



        controlsVisible = true;
        // An ExportRunner activity that reports itself exporting starts with the controls hidden.
        if (activity instanceof ExportRunner) {
            controlsVisible = !((ExportRunner) activity).isExporting();
        }
        // The initial state is applied directly without a fade; later changes go through
        // toggleControls or BackStackListener.
        contentField.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
        if (activity instanceof BooleanCallback) {
            ((BooleanCallback) activity).setControlsVisible(controlsVisible);
        }

        final SurfaceHolder holder = videoView.getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Once registered, the callback lets surfaceCreated start playback as soon as the surface
        // exists.
        holder.addCallback(this);
        surfaceHolder = holder;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Taps on the root view, which onCreateView gives this id, or on the video toggle the
            // controls.
            case android.R.id.content:
            case R.id.video:
                toggleControls();
                break;
            case R.id.play:
                // Without a prepared player, play builds and prepares a new one instead of
                // toggling pause.
                if (player == null || !player.isPrepared()) {
                    startPlayback();
                    break;
                }
                if (player.isPlaying()) {
                    player.pause();
                    // Pausing stops the bar animation and the update loop; resuming restarts the
                    // loop after one interval.
                    if (progressAnimator != null) {
                        progressAnimator.cancel();
                        progressAnimator = null;
                    }
                    handler.removeMessages(MESSAGE_UPDATE);
                } else {
                    player.start();
                    handler.removeMessages(MESSAGE_UPDATE);
                    handler.sendEmptyMessageDelayed(MESSAGE_UPDATE, UPDATE_INTERVAL);
                }
                updatePlayButton();
                break;
            case R.id.share_facebook:
                // Facebook and YouTube push a SharePostFragment into post_field on the back stack,
                // where BackStackListener hides the player controls. This happens only for a
                // NexSNSActivity, and while an upload is running a toast is shown instead.
                if (activity instanceof NexSNSActivity) {
                    if (((NexSNSActivity)activity).isUploading()) {
                        Toast.makeText(activity, R.string.msg_share_post_already, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    ShareData shareData = new ShareData();
                    shareData.setSocialType("facebook");
                    shareData.setTitle("");
                    shareData.setVideoPath(videoPath);
                    SharePostFragment f = new SharePostFragment(shareData);
                    getFragmentManager().beginTransaction()
                            .add(R.id.post_field, f)
                            .addToBackStack(null)
                            .commit();
                }
                break;

            case R.id.share_youtube:

                if (activity instanceof NexSNSActivity) {
                    if (((NexSNSActivity)activity).isUploading()) {
                        Toast.makeText(activity, R.string.msg_share_post_already, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    ShareData shareData = new ShareData();
                    shareData.setSocialType("youtube");
                    shareData.setTitle("");
                    shareData.setVideoPath(videoPath);
                    SharePostFragment f = new SharePostFragment(shareData);
                    getFragmentManager().beginTransaction()
                            .add(R.id.post_field, f)
                            .addToBackStack(null)
                            .commit();
                }
                break;

            case R.id.share_googleplus:
                // Google+ is uploaded directly by the activity, with an empty title, and the share
                // is logged for analytics.
                if (activity instanceof NexSNSActivity) {
                    if (((NexSNSActivity)activity).isUploading()) {
                        Toast.makeText(activity, R.string.msg_share_post_already, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    ((NexSNSActivity)activity).uploadVideo("google+", "", videoPath);
                    Map<String, String> attributes = new HashMap<String, String>();
                    attributes.put("SocialType", "Google+");
                    AnalyticsTracker.logEventWithParams("Share_Info", attributes);
                }
                break;

            case R.id.share_etc:
            case R.id.share_button_chn:
            {
                // The system share needs a content URI. An existing MediaStore row whose DATA
                // equals the file path is reused; otherwise a new row is inserted for the file.
                Uri uri = null;
                final ContentResolver resolver = activity.getContentResolver();
                Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?", new String[]{videoPath}, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        final int id = cursor.getInt(0);
                        uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id + "");
                    }
                    cursor.close();
                }
                if (uri == null) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.TITLE, "KineMix");
                    values.put(MediaStore.Video.Media.DESCRIPTION, project.getSummary());
                    // DATE_ADDED is stored in seconds, hence the division of the millisecond
                    // clock.
                    values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                    values.put(MediaStore.Video.Media.DATA, videoPath);

                    uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                }

                Log.d(TAG, "ShareFragment:doShareEtc uri=" + uri);

                // The chooser lets the user pick any app that accepts an MP4 stream, and the share
                // is logged with type Intent.
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/mp4");
                intent.putExtra(Intent.EXTRA_TEXT, "This video was made by #KineMix");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, getString(R.string.text_share_caption)));

                Map<String, String> attributes = new HashMap<String, String>();
                attributes.put("SocialType", "Intent");
                AnalyticsTracker.logEventWithParams("Share_Info", attributes);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_share, null);
        // Giving the root the content id lets onClick treat taps on empty space like taps on the
        // video.
        v.setId(android.R.id.content);
        v.setOnClickListener(this);

        videoBackground = AppUtils.findViewCached(v, R.id.video_background);
        // The background starts hidden and the surface fully transparent; PreparedListener and
        // FadeInListener fade them in once a clip is prepared.
        videoBackground.setVisibility(View.GONE);
        videoView = AppUtils.findViewCached(v, R.id.video);
        videoView.setBackgroundColor(Color.TRANSPARENT);
        videoView.setOnClickListener(this);
        videoView.setAlpha(0);

        playButton = AppUtils.findViewCached(v, R.id.play);
        playButton.setOnClickListener(this);

        AppUtils.findViewCached(v, R.id.subtitle);
        seekBar = AppUtils.findViewCached(v, R.id.seek);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        playtimeView = AppUtils.findViewCached(v, R.id.playtime);
        durationView = AppUtils.findViewCached(v, R.id.duration);

        contentField = AppUtils.findViewCached(v, R.id.content_field);

        AppUtils.findViewCached(v, R.id.controller);

        postField = AppUtils.findViewCached(v, R.id.post_field);

        facebookButton = AppUtils.findViewCached(v, R.id.share_facebook);
        facebookButton.setOnClickListener(this);

        youtubeButton = AppUtils.findViewCached(v, R.id.share_youtube);
        youtubeButton.setOnClickListener(this);

        googlePlusButton = AppUtils.findViewCached(v, R.id.share_googleplus);
        googlePlusButton.setOnClickListener(this);

        etcButton = AppUtils.findViewCached(v, R.id.share_etc);
        etcButton.setOnClickListener(this);

        // The share button row is hidden and the single chn button is shown in its place. onClick
        // routes that button to the same chooser path as share_etc.
        AppUtils.findViewCached(v, R.id.share_button_field).setVisibility(View.GONE);
        ImageButton chnButton = AppUtils.findViewCached(v, R.id.share_button_chn);
        chnButton.setOnClickListener(this);
        chnButton.setVisibility(View.VISIBLE);

        return v;
    }

    @Override
    public void onDestroyView() {
        // Teardown unregisters the back-stack listener, cancels the bar animation, clears every
        // pending handler message, releases the player and detaches the surface callback, all
        // before the base class drops the views.
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
            player = null;
        }
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
        }
        super.onDestroyView();
    }



    @Override
    public void onPause() {
        // The update loop stops and the player is stopped if playing, then released; the play
        // button is refreshed afterwards.
        handler.removeMessages(MESSAGE_UPDATE);
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        }
        updatePlayButton();
        super.onPause();
    }



    @Override
    public void onResume() {
        super.onResume();
        // Returning to the fragment always shows the controls, fading them in if they were hidden.
        if (!controlsVisible) {
            toggleControls();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_FIRSTPLAY, firstPlay);
    }

    @Override
    public void onStop() {
        if (videoBackground != null) {
            videoBackground.setVisibility(View.GONE);
        }
        if (videoView != null) {
            videoView.setAlpha(0);
        }
        super.onStop();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Playback starts each time a surface is created while firstPlay is set.
        if (firstPlay) {
            startPlayback();
            firstPlay = true;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the surface is detached from the player; the player itself is kept.
        if (player != null) {
            player.clearSurface();
        }
    }
}
