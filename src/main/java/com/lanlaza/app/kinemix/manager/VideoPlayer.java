/*
 * Wraps one MediaPlayer that is discarded and rebuilt on every setDataSource call, from a URI
 * (optionally with a SubRip subtitle file and a surface) or from an asset descriptor.
 * setupAndPrepare wires the callbacks and prepares the player; once prepared, the player starts
 * itself and the caller's listener is told. The prepared flag gates every control and query, which
 * do nothing or return false or 0 while it is clear; completion and stop clear it. Errors are
 * caught and printed rather than thrown, and when the media server dies the last URI is opened
 * again with the same subtitle and surface.
 */
package com.lanlaza.app.kinemix.manager;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnTimedTextListener;
import android.media.MediaPlayer.TrackInfo;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.view.SurfaceHolder;

import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.listener.TimedTextListener;
import com.lanlaza.app.kinemix.util.DeviceUtils;

public class VideoPlayer {
	
	public static final String TAG = VideoPlayer.class.getSimpleName();
	
	private MediaPlayer player;
	private Context context;
	
	/**
	 * Kept so that a server-death error can rebuild the player from the same inputs.
	 */
	Uri sourceUri;
	String subtitlePath;
	SurfaceHolder surfaceHolder;
	
	boolean prepared;
	
	OnPreparedListener preparedListener;
	OnCompletionListener completionListener;
	TimedTextListener timedTextListener;
	
	public VideoPlayer(Context context) {
		this.context = context;
	}
	
	/**
	 * Needs player to have been set by one of the setDataSource methods.
	 */
	private void setupAndPrepare() {
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			if( this.surfaceHolder!=null )
				player.setScreenOnWhilePlaying(true);
			
			player.setOnPreparedListener(new OnPreparedListener() {
				public final void onPrepared(MediaPlayer mp) {
					Log.d(TAG, "### onPrepared");
					prepared = true;
					// Playback starts as soon as preparation completes, before the caller's
					// listener runs.
					mp.start();
					if( preparedListener != null )
						preparedListener.onPrepared(mp);
				}
			});
			
			player.setOnCompletionListener(new OnCompletionListener() {
				public final void onCompletion(MediaPlayer mp) {
					Log.d(TAG, "### onCompletion");
					// Completion stops the player, so it must be given a source again before it
					// can play.
					stop();
					prepared = false;
					if( completionListener != null )
						completionListener.onCompletion(mp);
				}
			});
			
			player.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
				public final void onBufferingUpdate(MediaPlayer mp, int percent) {
				}
			});
			
			player.setOnSeekCompleteListener(new OnSeekCompleteListener() {
				public final void onSeekComplete(MediaPlayer mp) {
				}
			});
			
			player.setOnInfoListener(new OnInfoListener() {			
				public final boolean onInfo(MediaPlayer mp, int what, int extra) {
					return false;
				}
			});
			
			if( DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN) ) {
				player.setOnTimedTextListener(new OnTimedTextListener() {
					public final void onTimedText(MediaPlayer mp, TimedText text) {
						Log.d(TAG, "onTimedText " + text);
						if( timedTextListener != null )
							timedTextListener.onTimedText(mp, text);
					}
				});
			}
			
			player.setOnErrorListener(new OnErrorListener() {
				public final boolean onError(MediaPlayer mp, int what, int extra) {
					switch(what){
					case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
						try{
							Log.d(TAG, "### MEDIA_ERROR_SERVER_DIED");
							prepared = false;
							// Only URI sources are reopened; while sourceUri is null the player
							// stays unprepared.
							if( sourceUri != null )
								setDataSource(sourceUri, subtitlePath, surfaceHolder);
						}catch (Exception e) {
							e.printStackTrace();
						}
						
						break;
					default:
						break;
					}
					// Returning false makes MediaPlayer also call the completion listener after
					// the error.
					return false;
				}
			});
			
			player.prepare();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Repeat calls do nothing once player is null; stop is called only on a prepared player.
	 */
	public final void release() {
		Log.d(TAG, "### release+");
		try {
			if( player != null ) {
				if(prepared){
					player.stop();
					prepared = false;
				}
				player.release();
				player = null;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "### release-");
	}
	
	/**
	 * A paused player is started around the seek and paused again, so it keeps the playing state
	 * it had; the call does nothing while unprepared.
	 */
	public final void seek(int position) {
		try {
			if( prepared ) {
				final boolean playing = player.isPlaying();
				if (!playing)
					player.start();
				player.seekTo(position);
				if (!playing)
					player.pause();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void setDataSource(AssetFileDescriptor afd) {
		release();
		prepared = false;
		try {
			this.player = new MediaPlayer();
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			setupAndPrepare();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void setOnCompletionListener(OnCompletionListener listener) {
		this.completionListener = listener;
	}
	
	public final void setOnPreparedListener(OnPreparedListener listener) {
		this.preparedListener = listener;
	}
	
	public final void setDataSource(Uri uri) {
		setDataSource(uri, null, null);
	}
	
	public final void setDataSource(Uri uri, String subtitlePath, SurfaceHolder sh) {
		
		this.sourceUri = uri;
		this.subtitlePath = subtitlePath;
		this.surfaceHolder = sh;
		
		// The fields are stored before release so the error handler can reopen the same source.
		release();
		prepared = false;
		
		try {
			if(this.surfaceHolder!=null)
				player = MediaPlayer.create(context, uri, this.surfaceHolder);
			else
				player = MediaPlayer.create(context, uri);
			// Subtitles are attached only on API 16 and up; the first timed-text track found is
			// selected, and if none is found no track is selected.
			if( DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN) ) 
				if( this.subtitlePath!=null) {
					player.addTimedTextSource(this.subtitlePath, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
					TrackInfo[] trackInfo = player.getTrackInfo();
					int trackIndex = -1;
					for (int i = 0; i < trackInfo.length; i++) {
						if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
							trackIndex = i;
							break;
						}
					}
					if (trackIndex >= 0) {
						player.selectTrack(trackIndex);
					}
				}
			setupAndPrepare();
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void setTimedTextListener(TimedTextListener l) {
		this.timedTextListener = l;
	}
	
	public final boolean isPrepared() {
		return prepared;
	}
	
	public final void start() {
		try {
			if( prepared && !player.isPlaying() ) {
				// Volume is reset to full on every start.
				player.setVolume(1.0f, 1.0f);
				player.start();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void pause() {
		 try {
			if( prepared && player.isPlaying() ) {
				player.pause();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void stop() {
		try {
			if( prepared ) {
				player.stop();
				prepared = false;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final boolean isPlaying() {
		try {
			if( prepared )
				return player.isPlaying();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public final long getDuration() {
		try {
			if( prepared )
				return player.getDuration();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public final int getCurrentPosition() {
		try {
			if( prepared )
				return player.getCurrentPosition();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Detaches the display but keeps the player and its source.
	 */
	public final void clearSurface() {
		try {
			surfaceHolder = null;
			if( player!=null ) {
				player.setDisplay(null);
				player.setScreenOnWhilePlaying(true);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
