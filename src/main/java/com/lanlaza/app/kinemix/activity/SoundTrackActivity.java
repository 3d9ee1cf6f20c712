/*
 * Runs the soundtrack screen for the current project, where a list fragment and a detail fragment
 * share the screen and the user switches between them with the setup button. Fragments and this
 * activity talk through local broadcasts: the receiver registered in onCreate takes select, play,
 * stop, seek and volume actions, and the activity sends progress and stop broadcasts back, always
 * from the UI thread. Preview playback uses one VideoPlayer and one progress thread at a time,
 * both replaced by startPlayback and torn down by stopPlayback. The ProjectManager session holds
 * the project and its audio and carries which view was showing across instances. Animations run
 * through ValueAnimators whose custom evaluators set view properties each frame.
 */
package com.lanlaza.app.kinemix.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.analytics.AnalyticsTracker;
import com.lanlaza.app.kinemix.fragment.SoundTrackDetailFragment;
import com.lanlaza.app.kinemix.fragment.SoundTrackFragment;
import com.lanlaza.app.kinemix.fragment.SoundtrackGuide01PagerAdapter;
import com.lanlaza.app.kinemix.fragment.SoundtrackGuide02PagerAdapter;
import com.lanlaza.app.kinemix.manager.ProjectManager;
import com.lanlaza.app.kinemix.manager.QuickGuidePrefs;
import com.lanlaza.app.kinemix.manager.ThumbnailCallback;
import com.lanlaza.app.kinemix.manager.ThumbnailLoader;
import com.lanlaza.app.kinemix.manager.VideoPlayer;
import com.lanlaza.app.kinemix.model.Audio;
import com.lanlaza.app.kinemix.util.DeviceUtils;
import com.lanlaza.app.kinemix.view.NexRhombusImageView;

public class SoundTrackActivity extends NexActivity implements View.OnClickListener {
    static final String TAG = SoundTrackActivity.class.getSimpleName();
    
    /**
     * Shared project state from ProjectManager.getInstance; its changed flag is reused to remember
     * whether the detail view was showing.
     */
    ProjectManager session;
    Audio soundTrack;
    ViewGroup listContainer;
    ViewGroup detailContainer;
    NexRhombusImageView setupButton;
    /**
     * Decoded in onCreate and recycled in onDestroy; shown on the setup button whenever a cover
     * bitmap is null.
     */
    Bitmap defaultCover;
    /**
     * While this runs, back presses and setup clicks are ignored so a second toggle cannot start
     * mid-transition.
     */
    private Animator toggleAnimator;
    /**
     * The running flip set of the setup button, kept so a new flip can cancel it before starting.
     */
    Animator pendingAnimator;
    private SoundTrackReceiver playbackReceiver;
    VideoPlayer player;
    Thread playbackThread;
    /**
     * Written by the progress thread when it starts; elapsed time is measured from here, not from
     * the player's position.
     */
    long playbackStartTime;
    // Quick guides already shown: bit 1 = first guide, bit 2 = second guide
    int tipFlags;
    
    /**
     * Flipped at the start of toggleDetail, so it holds the target state while the animation is
     * still running; onDestroy stores it back into the session.
     */
    boolean detailShown = false;

    /**
     * Set only when a back press actually leaves the screen, so finish plays the slide-out
     * animation in that case alone.
     */
    private boolean exiting = false;

    /**
     * Records the offset on the project audio even when nothing plays; the player is moved only if
     * it is playing. The progress thread is then restarted with the new position, which resets its
     * elapsed time to zero from that point.
     */
    static void seekPlayback(SoundTrackActivity activity, int position) {
        if (position >= 0 && activity.session.hasAudio()) {
            activity.session.getAudio().setOffset(position);
            if (activity.player != null && activity.player.isPlaying()) {
                activity.player.seek(position);
                Log.d(TAG, "SoundTrackActivity:seekPlayback " + position);
                if (activity.playbackThread != null) {
                    activity.stopPlaybackThread();
                    activity.startPlaybackThread(activity.session.getAudio(), position);
                }
            }
        }
    }

    /**
     * Static bridge so the nested listener and thread can post a stop through the activity.
     */
    static void notifyPlaybackStop(SoundTrackActivity activity, Audio sound) {
        activity.postStopBroadcast(sound);
    }

    /**
     * When the button is highlighted the image is swapped at once. Otherwise it plays a 300 ms
     * linear flip-out, swaps the image when the button is edge-on, then plays a 700 ms
     * overshooting flip-in. Any earlier flip is cancelled first so two sets never drive the same
     * view.
     */
    static void flipSetupButton(SoundTrackActivity activity, boolean showSelectBox, Bitmap bitmap) {
        NexRhombusImageView button = activity.setupButton;
        if (button.isHighlighted()) {
            if (showSelectBox) {
                button.setImageResource(R.drawable.soundtrack_selectbox);
            } else {
                button.setImageBitmap(bitmap == null ? activity.defaultCover : bitmap);
            }
        } else {
            if (activity.pendingAnimator != null) {
                activity.pendingAnimator.cancel();
                activity.pendingAnimator = null;
            }
            // Flip the button out, swap its image, then flip it back in
            AnimatorSet set = new AnimatorSet();
            Animator flipOut = ValueAnimator.ofObject(new FlipOutEvaluator(activity, button, showSelectBox), 0, 1.0F);
            flipOut.addListener(new FlipImageSwapListener(activity, showSelectBox, button, bitmap));
            flipOut.setInterpolator(new LinearInterpolator());
            flipOut.setDuration(300L);
            Animator flipIn = ValueAnimator.ofObject(new FlipInEvaluator(activity, button, showSelectBox), 0, 1.0F);
            flipIn.setInterpolator(new OvershootInterpolator(3.0F));
            flipIn.setDuration(700L);
            set.playSequentially(flipOut, flipIn);
            set.start();
            activity.pendingAnimator = set;
        }
    }

    /**
     * Stops any current playback first, so only one player and one progress thread exist. Bundled
     * audio is opened from the app assets by its path; other audio treats the path as a URI. Any
     * exception, such as a missing asset, turns into a stop broadcast so listeners reset their
     * state.
     */
    final void startPlayback(Audio sound, int startPosition) {
        Log.d(TAG, "SoundTrackActivity:startPlayback " + sound + ", position=" + startPosition);
        stopPlayback();
        try {
            player = new VideoPlayer(this);
            if (sound.isBundle()) {
                AssetFileDescriptor afd = getAssets().openFd(sound.getPath());
                player.setDataSource(afd);
            } else {
                player.setDataSource(Uri.parse(sound.getPath()));
            }
            player.setOnPreparedListener(new SeekOnPreparedListener(this, startPosition));
            player.setOnCompletionListener(new PlaybackCompletionListener(this, sound));
            // A negative position, as from playSoundTrack, starts no progress thread; position 0
            // starts the thread but onPrepared skips the seek.
            if (startPosition >= 0) startPlaybackThread(sound, startPosition);
        } catch (Exception e) {
            Log.d(TAG, "SoundTrackActivity:startPlayback exception=" + e);
            postStopBroadcast(sound);
        }
    }

    /**
     * Called from the progress thread; sendBroadcastSync runs receivers on the calling thread, so
     * the broadcast is moved to the UI thread.
     */
    static void postPlaybackProgress(SoundTrackActivity activity, Audio sound, int progress) {
        activity.runOnUiThread(new ProgressBroadcastTask(activity, sound, progress));
    }

    static void playSoundTrack(SoundTrackActivity activity, Audio sound) {
        activity.startPlayback(sound, -1);
    }

    /**
     * Can be reached from the progress thread or player callbacks, so the broadcast itself is
     * posted to the UI thread.
     */
    private void postStopBroadcast(final Audio sound) {
        Log.d(TAG, "SoundTrackActivity:postPlaybackStop " + sound);
        runOnUiThread(new StopBroadcastTask(this, sound));
    }

    /**
     * Does not stop an existing thread; both callers stop it before calling this.
     */
    final void startPlaybackThread(final Audio sound, final int startPosition) {
        Thread thread = new PlaybackProgressThread(this, startPosition, sound);
        thread.start();
        playbackThread = thread;
    }

    final void stopPlaybackThread() {
        Log.d(TAG, "SoundTrackActivity:stopPlaybackThread");
        if (playbackThread != null) {
            // Interrupt only signals: the thread ends at its next isInterrupted check, or at once
            // if it is in sleep.
            playbackThread.interrupt();
            playbackThread = null;
        }
    }

    final void stopPlayback() {
        Log.d(TAG, "SoundTrackActivity:stopPlayback");
        stopPlaybackThread();
        // Clearing the reference makes later isPlaying checks in seekPlayback and onPause see no
        // player.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // When finish is called from onCreate because no project exists, no custom transition is
        // applied.
        if (exiting) {
            overridePendingTransition(R.anim.slide_in_left_2, R.anim.slide_out_right);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Overlays on the back stack, such as a quick guide, are closed first without leaving the
        // screen.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        if (toggleAnimator != null && toggleAnimator.isRunning()) {
            return;
        }
        exiting = true;
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            	onBackPressed();
            	break;
            // The stop broadcast is sent synchronously, so receivers handle it before the
            // containers start to swap.
            case R.id.setup:
				if (toggleAnimator != null && toggleAnimator.isRunning()) break;
                Intent intent = new Intent("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_STOP");
                intent.putExtra("extra_soundtrack", session.getAudio());
                LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
				toggleDetail();
				break;
            case R.id.next:
                Log.d(TAG, "SoundTrackActivity:onClick Project=" + session.getProject() + ", SoundTrack=" + session.getAudio());
                Intent i = new Intent(this, ExportActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Reorder-to-front brings an existing export screen forward instead of creating a
                // second one.
                startActivityForResult(i, 32776);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = ProjectManager.getInstance(this);
        // Without a project there is nothing to edit, so the screen closes before any view is set
        // up.
        if (!session.hasProject()) {
            finish();
            return;
        }
        defaultCover = BitmapFactory.decodeResource(getResources(), R.drawable.soundtrack_cover_default);
        setContentView(R.layout.activity_soundtrack);
        ((ImageButton)findViewById(R.id.back)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.next)).setOnClickListener(this);
        listContainer = (ViewGroup)findViewById(R.id.list_content);
        detailContainer = (ViewGroup)findViewById(R.id.detail_content);
        setupButton = (NexRhombusImageView)findViewById(R.id.setup);
        setupButton.setOnClickListener(this);
        if (session.hasAudio()) {
            // The cover loads asynchronously; until the callback fires, the button keeps its
            // layout image.
            ThumbnailLoader.getInstance(this).loadBitmapWithCallback(session.getAudio().getThumb(), new CoverLoadedCallback(this));
        }
        // On recreation the fragment manager restores both fragments, so they are added only on
        // the first creation.
        if (savedInstanceState == null) {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.replace(R.id.list_content, new SoundTrackFragment());
            Bundle args = new Bundle();
            args.putParcelable("extra_project", session.getProject());
            args.putParcelable("extra_soundtrack", session.getAudio());
            SoundTrackDetailFragment detail = new SoundTrackDetailFragment();
            detail.setArguments(args);
            t.replace(R.id.detail_content, detail);
            t.commit();
        }
        // Restores which container was visible when the previous instance was destroyed.
        detailShown = session.isChanged();
        if (detailShown) {
            listContainer.setVisibility(View.GONE);
            detailContainer.setVisibility(View.VISIBLE);
            setupButton.setHighlighted(true);
        }
        if (playbackReceiver == null) {
            playbackReceiver= new SoundTrackReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_SELECT");
            filter.addAction("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_UNSELECT");
            filter.addAction("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_PLAY");
            filter.addAction("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_STOP");
            filter.addAction("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_SEEK");
            filter.addAction("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_VIDEO_VOLUME");
            filter.addAction("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_AUDIO_VOLUME");
            LocalBroadcastManager.getInstance(this).registerReceiver(playbackReceiver, filter);
        }
        // Pops the top back-stack entry, which closes a guide overlay restored with the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        }
        // The first guide is offered once per instance and only when the stored guide preferences
        // still allow it.
        if ((tipFlags & 1) == 0 && QuickGuidePrefs.getInstance(this).shouldShow(SoundtrackGuide01PagerAdapter.class.getName())) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SoundtrackGuide01PagerAdapter()).addToBackStack(null).commit();
            tipFlags |= 1;
        }
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left_2);
    }

    @Override
    protected void onDestroy() {
        // Saved here so the next instance opens on the same view.
        session.setChanged(detailShown);
        if (defaultCover != null) {
            defaultCover.recycle();
            defaultCover = null;
        }
        if (playbackReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(playbackReceiver);
            playbackReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only announces the stop; the player itself is released in onStop.
        if (player != null && player.isPlaying()) {
            postStopBroadcast(session.getAudio());
        }
    }

    @Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.logEvent("Pg_SoundTrack");
	}

	@Override
    protected void onStop() {
        Log.d(TAG, "SoundTrackActivity:onStop");
        stopPlayback();
        super.onStop();
    }

    public final Audio getProjectSoundTrack() {
        return session.getAudio();
    }

    /**
     * Both containers are made visible but transparent, each behind a black overlay that fades in
     * and out. The old state is captured for the evaluator and end listener, then the field is
     * flipped at once. Cancelling a running toggle still fires its end listener, which sets that
     * toggle's final visibility before this one overrides it.
     */
    public final void toggleDetail() {
        if (toggleAnimator != null) {
        	toggleAnimator.cancel();
			toggleAnimator = null;
        }
        listContainer.setVisibility(View.VISIBLE);
		listContainer.setAlpha(0);
        detailContainer.setVisibility(View.VISIBLE);
		detailContainer.setAlpha(0);

		final ColorDrawable lcd = new ColorDrawable(0xFF000000);
		lcd.setAlpha(0);
		final ColorDrawable dcd = new ColorDrawable(0xFF000000);
		dcd.setAlpha(0);
		// setBackground exists from API 16; older devices need the older setBackgroundDrawable.
		if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
			listContainer.setBackground(lcd);
			detailContainer.setBackground(dcd);
		} else {
			listContainer.setBackgroundDrawable(lcd);
			detailContainer.setBackgroundDrawable(dcd);
		}

		final boolean detailShown = this.detailShown;
		ValueAnimator va = ValueAnimator.ofObject(new ToggleEvaluator(this, detailShown, lcd, dcd), 0, 1f);
		va.addListener(new ToggleEndListener(this, detailShown));
		va.setDuration(400);
		va.setInterpolator(new AccelerateDecelerateInterpolator());
		va.start();
		toggleAnimator = va;
		this.detailShown = !detailShown;
		if (this.detailShown) {
			AnalyticsTracker.logEvent("Pg_SoundMixer");
		}
	}

    /**
     * Returns the soundTrack field, not the session audio returned by getProjectSoundTrack.
     */
    public final Audio getSoundTrack() {
        return soundTrack;
    }

    private static final class CoverLoadedCallback extends ThumbnailCallback {
        private SoundTrackActivity activity;
    
    	CoverLoadedCallback(SoundTrackActivity activity) {
            this.activity = activity;
        }
	
    	@Override
    	public final void onLoaded(String url, Bitmap bitmap) {
            // A null bitmap, as from a failed load, falls back to the default cover.
            activity.setupButton.setImageBitmap(bitmap != null ? bitmap : activity.defaultCover);
    	}
	
    }

    /**
     * Fires at the end of the flip-out, when the button is edge-on, so the image change is not
     * seen.
     */
    private static final class FlipImageSwapListener extends AnimatorListenerAdapter {
        private final NexRhombusImageView view;
        private final Bitmap bitmap;
        private final boolean toDetail;
        private SoundTrackActivity activity;
    
        FlipImageSwapListener(SoundTrackActivity activity, boolean toDetail, NexRhombusImageView view, Bitmap bitmap) {
            this.activity = activity;
        	this.toDetail = toDetail;
            this.view = view;
            this.bitmap = bitmap;
        }
    
        @Override
        public final void onAnimationEnd(Animator animation) {
            if (toDetail) {
                view.setImageResource(R.drawable.soundtrack_selectbox);
            } else {
                view.setImageBitmap(bitmap != null ? bitmap : activity.defaultCover);
            }
        }
    }

    /**
     * For the detail direction the rotation goes 90 to 0; otherwise 270 to 360, so the button
     * keeps turning the way the flip-out turned. The overshoot interpolator pushes v past 1
     * briefly, so the button swings past flat and settles back. The pivot is reset to the centre
     * on every frame in case the button size changed.
     */
    private static final class FlipInEvaluator extends FloatEvaluator {
    	private final boolean toDetail;
    	private final NexRhombusImageView view;
    	private SoundTrackActivity activity;
    
        FlipInEvaluator(SoundTrackActivity activity, NexRhombusImageView view, boolean toDetail) {
        	this.activity = activity;
        	this.view = view;
        	this.toDetail = toDetail;
        }
    
    	@Override
    	public Float evaluate(float fraction, Number startValue, Number endValue) {
    		float v = super.evaluate(fraction, startValue, endValue);
    		view.setPivotX(activity.setupButton.getWidth() / 2);
    		view.setPivotY(activity.setupButton.getHeight() / 2);
    		view.setRotationX(toDetail ? 90 * (1 - v) : 270 + 90 * v);
    		return v;
    	}
    }

    private static final class SeekOnPreparedListener implements MediaPlayer.OnPreparedListener {
    	private final int startPosition;
    	private SoundTrackActivity activity;
    
        SeekOnPreparedListener(SoundTrackActivity activity, int startPosition) {
            this.activity = activity;
        	this.startPosition = startPosition;
        }
    
        @Override
        public final void onPrepared(MediaPlayer mediaPlayer) {
    		// Positions 0 and -1 both play from the start, so no seek is made.
    		if (startPosition > 0) {
                activity.player.seek(startPosition);
    		}
        }
    }

    private static final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    	private final Audio soundTrack;
    	private SoundTrackActivity activity;
    
        PlaybackCompletionListener(SoundTrackActivity activity, Audio soundTrack) {
            this.activity = activity;
        	this.soundTrack = soundTrack;
        }
    
        @Override
        public final void onCompletion(MediaPlayer mp) {
            Log.d(SoundTrackActivity.TAG, "SoundTrackActivity:onComplete");
            SoundTrackActivity.notifyPlaybackStop(activity, soundTrack);
    	}
    }

    /**
     * Polls every 200 ms and reports progress as elapsed wall-clock time over the project's total
     * duration, scaled to 0..1000. Example: total 20000 ms and 5000 ms elapsed give 250. It stops
     * on its own only when the elapsed time reaches the duration and the player is past
     * startPosition plus duration: with start 3000 and duration 20000, that needs 20000 ms elapsed
     * and a player position above 23000.
     */
    private static final class PlaybackProgressThread extends Thread {
    	private final int startPosition;
    	private final Audio soundTrack;
    	private SoundTrackActivity activity;
    
        PlaybackProgressThread(SoundTrackActivity activity, int startPosition, Audio soundTrack) {
            this.activity = activity;
        	this.startPosition = startPosition;
        	this.soundTrack = soundTrack;
        }
    	
        @Override
        public final void run() {
            activity.playbackStartTime = System.currentTimeMillis();
            int duration = activity.session.getTotalDuration();
            int durationPos = startPosition + duration;
            while (!isInterrupted()) {
                try {
    				int curPos = (int) (System.currentTimeMillis() - activity.playbackStartTime);
                    Log.d(SoundTrackActivity.TAG, "SoundTrackActivity:startPlaybackThread curPos=" + curPos + ", pos=" + (startPosition + curPos) + ", duration=" + durationPos);
    				if (duration <= curPos && durationPos < activity.player.getCurrentPosition()) {
                        Log.d(SoundTrackActivity.TAG, "SoundTrackActivity:startPlaybackThread finish");
                        SoundTrackActivity.notifyPlaybackStop(activity, soundTrack);
    					break;
    				}
                    // With a total of 0 the float division gives NaN at 0 ms (cast to 0) or
                    // Infinity later (cast to Integer.MAX_VALUE), and the min below clamps that to
                    // 1000.
                    final int progress = (int) (1000f * curPos / activity.session.getTotalDuration());
                    Log.d(SoundTrackActivity.TAG, "SoundTrackActivity:startPlaybackThread progress=" + progress);
                    SoundTrackActivity.postPlaybackProgress(activity, soundTrack, Math.min(progress, 1000));
    				sleep(200);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
                    Log.d(SoundTrackActivity.TAG, "SoundTrackActivity:startPlaybackThread exception=" + e);
    				break;
    			}
    		}
    	}
    }

    /**
     * Carries the soundtrack and a 0..1000 progress value in its extras.
     */
    private static final class ProgressBroadcastTask implements Runnable {
    	private final int progress;
    	private final Audio soundTrack;
    	private SoundTrackActivity activity;
    
        ProgressBroadcastTask(SoundTrackActivity activity, Audio soundTrack, int progress) {
            this.activity = activity;
            this.soundTrack = soundTrack;
            this.progress = progress;
        }
    
        @Override
    	public final void run() {
            Intent intent = new Intent("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_PROGRESS");
    		intent.putExtra("extra_soundtrack", soundTrack);
    		intent.putExtra("extra_progress", progress);
            LocalBroadcastManager.getInstance(activity).sendBroadcastSync(intent);
    	}
    }

    private static final class StopBroadcastTask implements Runnable {
    	private final Audio soundTrack;
    	private SoundTrackActivity activity;
    
        StopBroadcastTask(SoundTrackActivity activity, Audio soundTrack) {
            this.activity = activity;
        	this.soundTrack = soundTrack;
        }
    
        @Override
    	public final void run() {
            Intent intent = new Intent("com.lanlaza.app.kinemix.ACTION_SOUNDTRACK_STOP");
    		intent.putExtra("extra_soundtrack", soundTrack);
            LocalBroadcastManager.getInstance(activity).sendBroadcastSync(intent);
    	}
    }

    /**
     * detailShown is the state before the toggle. Going back to the list, the list rises from one
     * height below to 0, turns -45 to 0 degrees and fades in while the detail rises to one height
     * above, turns 0 to 45 and fades out; the other direction runs the reverse. The list pivots on
     * its top edge and the detail on its bottom edge, so they hinge where they meet. Example at v
     * 0.5 toward detail: list y is half its height, rotation -22.5, alpha 0.5.
     */
    private static final class ToggleEvaluator extends FloatEvaluator {
    	private final boolean detailShown;
    	private final ColorDrawable listDrawable;
    	private final ColorDrawable detailDrawable;
    	private SoundTrackActivity activity;
    
        ToggleEvaluator(SoundTrackActivity activity, boolean detailShown, ColorDrawable listDrawable, ColorDrawable detailDrawable) {
            this.activity = activity;
        	this.detailShown = detailShown;
        	this.listDrawable = listDrawable;
        	this.detailDrawable = detailDrawable;
        }
    
    	@Override
    	public Float evaluate(float fraction, Number startValue, Number endValue) {
    		float v = super.evaluate(fraction, startValue, endValue);
    		if (detailShown) {
                activity.listContainer.setPivotX(activity.listContainer.getWidth() / 2);
                activity.listContainer.setPivotY(0);
                activity.listContainer.setY(activity.listContainer.getHeight() - (activity.listContainer.getHeight() * v));
                activity.listContainer.setRotationX(-45 + (45 * v));
                activity.listContainer.setAlpha(v);

                activity.detailContainer.setPivotX(activity.detailContainer.getWidth() / 2);
                activity.detailContainer.setPivotY(activity.detailContainer.getHeight());
                activity.detailContainer.setY(-(activity.detailContainer.getHeight() * v));
                activity.detailContainer.setRotationX(45 * v);
                activity.detailContainer.setAlpha(1 - v);
    		} else {
                activity.listContainer.setPivotX(activity.listContainer.getWidth() / 2);
                activity.listContainer.setPivotY(0);
                activity.listContainer.setY(activity.listContainer.getHeight() * v);
                activity.listContainer.setRotationX(-45 * v);
                activity.listContainer.setAlpha(1 - v);

                activity.detailContainer.setPivotX(activity.detailContainer.getWidth() / 2);
                activity.detailContainer.setPivotY(activity.detailContainer.getHeight());
                activity.detailContainer.setY(-activity.detailContainer.getHeight() + (activity.detailContainer.getHeight() * v));
                activity.detailContainer.setRotationX(45 - (45 * v));
                activity.detailContainer.setAlpha(v);
    		}
    		// Overlay alpha rises to about 127 at the midpoint and falls back to 0: v 0.25 and v
    		// 0.75 both give 63.
    		if (v < 0.5f) {
    			listDrawable.setAlpha((int)(255.0f * v));
    			detailDrawable.setAlpha((int)(255.0f * v));
    		} else {
    			listDrawable.setAlpha((int)(255f * (.5f - (v - .5f))));
    			detailDrawable.setAlpha((int)(255f * (.5f - (v - .5f))));
    		}
    		return v;
    	}
    }

    /**
     * Also runs when the toggle is cancelled. It removes the fade overlays and sets final
     * visibility and the button highlight from the pre-toggle state.
     */
    private static final class ToggleEndListener extends AnimatorListenerAdapter {
    	private final boolean detailShown;
    	private SoundTrackActivity activity;
    
        ToggleEndListener(SoundTrackActivity activity, boolean detailShown) {
            this.activity = activity;
        	this.detailShown = detailShown;
        }
    
        @Override
        public final void onAnimationEnd(Animator animation) {
    		if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
    			activity.listContainer.setBackground(null);
    			activity.detailContainer.setBackground(null);
    		} else {
    			activity.listContainer.setBackgroundDrawable(null);
    			activity.detailContainer.setBackgroundDrawable(null);
    		}
    		if (detailShown) {
    			activity.listContainer.setVisibility(View.VISIBLE);
    			activity.detailContainer.setVisibility(View.GONE);
    			activity.setupButton.setHighlighted(false);
    		} else {
    			activity.listContainer.setVisibility(View.GONE);
    			activity.detailContainer.setVisibility(View.VISIBLE);
    			activity.setupButton.setHighlighted(true);
    		}
            if (activity.session.hasAudio()) {
                // The second guide is offered once per instance, only when the project has audio
                // and the stored preferences still allow it.
                if ((activity.tipFlags & 2) == 0 && QuickGuidePrefs.getInstance(activity).shouldShow(SoundtrackGuide02PagerAdapter.class.getName())) {
                    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SoundtrackGuide02PagerAdapter()).addToBackStack(null).commit();
                    activity.tipFlags |= 2;
                }
            }
        }
    }

    /**
     * Rotates linearly from 0 to -90 for the detail direction, or 0 to 90 otherwise, ending
     * edge-on so the image swap is hidden.
     */
    private static final class FlipOutEvaluator extends FloatEvaluator {
    	private final NexRhombusImageView view;
    	private final boolean toDetail;
    	private SoundTrackActivity activity;
    
        FlipOutEvaluator(SoundTrackActivity activity, NexRhombusImageView view, boolean toDetail) {
        	this.activity = activity;
        	this.view = view;
        	this.toDetail = toDetail;
        }
    
        @Override
    	public Float evaluate(float fraction, Number startValue, Number endValue) {
    		float v = super.evaluate(fraction, startValue, endValue);
    		view.setPivotX(activity.setupButton.getWidth() / 2);
    		view.setPivotY(activity.setupButton.getHeight() / 2);
    		view.setRotationX(toDetail ? -90 * v : 90 * v);
    		return v;
    	}
    }
}
