/*
 * Plays a list of clips, each a time range within a source file, as one continuous timeline on a
 * single MediaPlayer. setClips fixes the order and total length, and seek maps a timeline position
 * to a clip and an offset in its file, reloading only when the file differs. start() launches a
 * worker thread that advances the timeline in 200 ms ticks. When the worker passes the current
 * clip's duration, it seeks or reloads for the next clip, or releases the player after the last
 * one. The playerReady and sourceSet flags guard native calls, and most overrides catch
 * IllegalStateException and log it instead of throwing.
 */
package com.lanlaza.app.kinemix.manager;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.model.Clip;

import java.io.IOException;
import java.util.List;

public class ClipMediaPlayer extends MediaPlayer implements OnCompletionListener {
	
	public static final String TAG = ClipMediaPlayer.class.getSimpleName();
	
	/**
	 * Used only to deliver onPlaybackFinished on the main thread; clip changes found by the worker
	 * are reported on the worker thread itself.
	 */
	final Handler mainHandler = new Handler(Looper.getMainLooper());
	
	Clip[] clips;
	/**
	 * Index into clips of the clip now loaded; set to 0 by setClips and again after the last clip
	 * ends.
	 */
	int currentClipIndex;
	ClipListener clipListener;
	
	/**
	 * clipPosition is milliseconds into the current clip; basePosition is milliseconds into the
	 * whole timeline, set by seek and advanced by the worker.
	 */
	int clipPosition;
	int basePosition;
	private Thread playbackThread;
	
	/**
	 * Sum of all clip durations, which getDuration reports in place of the loaded file's length.
	 */
	private int totalDuration;
	
	public ClipMediaPlayer() {
		super();
		setOnCompletionListener(this);
	}
	
	public final ClipMediaPlayer setClipListener(ClipListener l) {
		this.clipListener = l;
		return this;
	}
	
	/**
	 * Interrupting the worker wakes it from wait(), and the InterruptedException that follows ends
	 * its loop.
	 */
	private void stopPlaybackThread() {
		if (playbackThread != null) {
			playbackThread.interrupt();
			playbackThread = null;
			Log.d(TAG, "NexClipPlayer:stopPlayThread");
		}
	}
	
	private boolean sourceSet;
	private boolean playerReady;
	
	/**
	 * Requires setClips to have run. With durations 3000, 2000 and 4000 and a position of 4000,
	 * the loop passes end 3000 and stops at end 5000, so clipIndex is 1. A position past the total
	 * leaves the last index.
	 */
	public final synchronized void seek(int position) {
		final boolean playing = isPlaying();
		stopPlaybackThread();
		
		int clipIndex = 0;
		int endTime = 0;
		for (int i = 0; i < clips.length; i++) {
			Clip clip = clips[i];
			endTime += clip.getDuration();
			if (position < endTime)
				break;
			if (clipIndex + 1 < clips.length)
				clipIndex++;
		}
		
		Log.d(TAG, "NexClipPlayer:seek clipIndex=" + clipIndex + ", prevIndex=" + currentClipIndex);
		if(clipIndex != currentClipIndex) {
			// Clips sharing a source file are switched with a seek alone; only a different file is
			// reloaded.
			if(!clips[clipIndex].getSourcePath().equals(clips[currentClipIndex].getSourcePath())) {
				stop();
				reset();
				setDataSource(clips[clipIndex].getSourcePath());
				prepare();
			}
			if(clipListener != null)
				clipListener.onClipChanged(clips[clipIndex]);
			currentClipIndex = clipIndex;
		}
		
		// The file offset is the clip's start time plus the position minus all earlier durations;
		// in the example above that is start time + 4000 - 3000 = start time + 1000.
		int currentPosition = clips[currentClipIndex].getStartTime() + position;
		for (int i = 0; i < currentClipIndex; i++) 
			currentPosition -= clips[i].getDuration();
		Log.d(TAG, "NexClipPlayer:seekTo mClipIndex=" + clipIndex + ", currentPosition=" + currentPosition + ", position=" + position);
		seekTo(currentPosition);
		
		basePosition = position;
		// The playing state is read before the worker is stopped, so a player that was playing
		// restarts and gets a new worker.
		if (playing)
			start();
	}
	
	/**
	 * List order is timeline order; the clips are copied to an array and their durations summed.
	 */
	public final synchronized void setClips(List<Clip> clips) {
		// The timeline starts again at the first clip.
		currentClipIndex = 0;
		basePosition = 0;
		this.clips = clips.toArray(new Clip[0]);
		int duration = 0;
		for (Clip clip : clips)
			duration += clip.getDuration();
		totalDuration = duration;
		
		StringBuffer sb = new StringBuffer("[ ");
		for (Clip clip : this.clips)
			sb.append(" " + clip.getDuration());
		sb.append(" ]");
		Log.d(TAG, "NexClipPlayer:setClip " + sb);
	}
	
	public final int getPlaybackPosition() {
		// Clamped to 0..totalDuration because the 200 ms ticks can carry basePosition past the
		// end; for example, 9200 is reported as 9000 on a 9000 ms timeline.
		return basePosition < 0 ? 0 : (basePosition > totalDuration ? totalDuration : basePosition);
	}
	
	/**
	 * Reloads the current clip's file, jumps to its start time, plays it and notifies the
	 * listener; nothing plays while sourceSet is false.
	 */
	public final synchronized void playCurrentClip() {
		
		stop();
		reset();
		
		setDataSource(clips[currentClipIndex].getSourcePath());

		if(sourceSet) {
			prepare();
			seekTo(clips[currentClipIndex].getStartTime());
			
			start();
			
			if(clipListener != null) {
				Log.d(TAG, "NexClipPlayer:play clipChanged index=" + currentClipIndex + ", " + clips[currentClipIndex]);
				clipListener.onClipChanged(clips[currentClipIndex]);
			}
		}
	}
	
	public final boolean isSourceSet() {
		return sourceSet;
	}
	
	public static final void noOp() {
	}
	
	@Override
	public int getCurrentPosition() {
		int currentPosition = 0;
		try {
			currentPosition = super.getCurrentPosition();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return currentPosition;
	}
	
	@Override
	public int getDuration() {
		// This is the timeline length, not the length of the file now loaded.
		return totalDuration;
	}
	
	@Override
	public int getVideoHeight() {
		int videoHeight = 0;
		try {
			videoHeight = super.getVideoHeight();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return videoHeight;
	}
	
	@Override
	public int getVideoWidth() {
		int videoWidth = 0;
		try {
			videoWidth = super.getVideoWidth();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return videoWidth;
	}
	
	@Override
	public boolean isPlaying() {
		boolean playing = false;
		if (playerReady) {
			try {
				playing = super.isPlaying();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		return playing;
	}
	
	@Override
	public void onCompletion(MediaPlayer player) {
	}
	
	@Override
	public synchronized void pause() {
		stopPlaybackThread();
		if (playerReady) {
			try {
				super.pause();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void prepare() {
		Log.d(TAG, "NexClipPlayer:prepare");
		// playerReady stays cleared during the blocking prepare, so the guarded wrappers skip
		// native calls in that span.
		playerReady = false;
		try {
			super.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		playerReady = true;
	}
	
	@Override
	public synchronized void release() {
		Log.d(TAG, "NexClipPlayer:release");
		stopPlaybackThread();
		if (playerReady)
			stop();
		playerReady = false;
		sourceSet = false;
		super.release();
	}
	
	@Override
	public void reset() {
		Log.d(TAG, "NexClipPlayer:reset");
		playerReady = false;
		super.reset();
	}
	
	@Override
	public void seekTo(int milliseconds) {
		if (playerReady) {
			try {
				super.seekTo(milliseconds);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void setDataSource(String sourcePath) {
		Log.d(TAG, "NexClipPlayer:setDataSource path=" + sourcePath);
		sourceSet = false;
		playerReady = false;
		try {
			super.setDataSource(sourcePath);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		sourceSet = true;
	}
	
	@Override
	public void setDisplay(SurfaceHolder sh) {
		// The screen is kept on during playback only while a surface is attached.
		setScreenOnWhilePlaying(sh != null);
		try {
			super.setDisplay(sh);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private float volumeLeft=1.0f,volumeRight=1.0f;
	
	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		try {
			super.setVolume(leftVolume, rightVolume);
			// Stored only when the native call succeeds, so start() reapplies the last accepted
			// levels.
			volumeLeft = leftVolume;
			volumeRight = rightVolume;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public synchronized void start() {
		if(playerReady) {
			this.setVolume(volumeLeft,volumeRight);
			try {
				super.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			// At most one worker runs, because any earlier one is interrupted before the new one
			// is created.
			stopPlaybackThread();
			Thread thread = new Thread() {
				public final void run() {
					// Runs under the player's lock, which wait() gives up between ticks, so a seek,
					// pause or clip change on another thread never interleaves with this one.
					synchronized (ClipMediaPlayer.this) {
						// Gives the position inside the current clip; for example, durations 3000
						// and 2000 with basePosition 3400 and clip index 1 give 400.
						clipPosition = basePosition;
						for (int i = 0; i < currentClipIndex; i++)
							clipPosition -= clips[i].getDuration();
					
						Log.d(TAG, "NexClipPlayer:startPlaybackThread mClipPosition=" + clipPosition + ", mClipIndex=" + currentClipIndex);
						while(!isInterrupted()) {
							try {
								final int position = clipPosition;
								final int endTime = clips[currentClipIndex].getDuration();
								Log.d(TAG, "NexClipPlayer:startPlaybackThread position=" + position + ", endTime=" + endTime );
								// Because the test allows equality, a 1000 ms clip ends only when
								// clipPosition reaches 1200, which is six ticks after starting
								// from 0.
								if(endTime >= position) {
									basePosition += 200;
									clipPosition += 200;
									ClipMediaPlayer.this.wait(200);
									continue;
								} else {
									final int previousIndex = currentClipIndex;
									Log.d(TAG, "NexClipPlayer:startPlaybackThread position=" + position + ", mp=" + basePosition + ", endTime=" + endTime );
									// After the last clip the index wraps to 0, the finish
									// callback is posted to the main thread and the player is
									// released.
									if(++currentClipIndex >= clips.length) {
										Log.d(TAG, "NexClipPlayer:startPlaybackThread finish");
										currentClipIndex = 0;
										if(clipListener != null)
											mainHandler.post(new Runnable() {
												public void run() {
														clipListener.onPlaybackFinished();
												}
											});
										release();
									} else {
										if(clipListener != null) {
											Log.d(TAG, "NexClipPlayer:playbackthread clipChanged index=" + currentClipIndex + ", " + clips[currentClipIndex]);
											clipListener.onClipChanged(clips[currentClipIndex]);
										}
										Log.d(TAG, "NexClipPlayer:startPlaybackThread path1=" + clips[currentClipIndex].getSourcePath() + ", path2=" + clips[previousIndex].getSourcePath());
										// For the same file, the player seeks to the next clip's
										// start and restarts, which creates a fresh worker; a
										// different file goes through playCurrentClip.
										if(isSourceSet() && clips[currentClipIndex].getSourcePath().equals(clips[previousIndex].getSourcePath())) {
											seekTo(clips[currentClipIndex].getStartTime());
											ClipMediaPlayer.this.start();
										} else
											playCurrentClip();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Every path other than a tick ends this worker, including an
							// interrupt; after a clip change, its successor has already been
							// started.
							break;
						}
					}
				};
			};
			thread.start();
			playbackThread = thread;
			Log.d(TAG, "NexClipPlayer:startPlayThread");
		}
	}
		
	@Override
	public synchronized void stop() {
		Log.d(TAG, "NexClipPlayer:stop");
		stopPlaybackThread();
		// super.stop is skipped while the player is not ready, but the worker is stopped either
		// way.
		if (playerReady) {
			try {
				super.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			playerReady = false;
		}
	}
}
