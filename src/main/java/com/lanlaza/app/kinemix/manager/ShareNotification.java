/*
 * Shows one status-bar notification for a share: an ongoing message first, then a progress bar,
 * then a result the user can dismiss. A single instance holds the application context and a
 * Handler on the thread that first created it. Every update is posted to that thread and built
 * under notification id 1001, so each call replaces the one before.
 */
package com.lanlaza.app.kinemix.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.lanlaza.app.kinemix.R;

public class ShareNotification {

	final Context context;
	private Handler handler;
	
	NotificationManager notificationManager;
	NotificationCompat.Builder notificationBuilder;
	
	private static ShareNotification instance = null;
	
	private ShareNotification(Context context) {
		this.context = context;
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Bound to the creating thread's Looper, which that thread must have.
		handler = new Handler();
		// From Android 8 a notification shows only in a channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel("share", context.getString(R.string.text_share_caption), NotificationManager.IMPORTANCE_LOW));
		}
	}
	
	/**
	 * The first caller's context fixes the instance; contexts passed in later calls are ignored.
	 */
	public static ShareNotification getInstance(Context context) {
		if( instance==null )
			instance = new ShareNotification(context.getApplicationContext());
		return instance;
	}
	
	public final void showNotification(final String title) {
		handler.post(new Runnable() {
			@Override
			public final void run() {
					notificationBuilder = new NotificationCompat.Builder(context, "share");
					notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
					notificationBuilder.setOngoing(true);
					notificationBuilder.setContentTitle(context.getText(R.string.app_name));
					notificationBuilder.setContentText(title);
					notificationManager.notify(1001, notificationBuilder.build());
			}
		});
	}
	
	/**
	 * Reuses the builder made by showNotification, so that must run first; progress is a
	 * percentage out of 100.
	 */
	public final void setProgress(final int progress) {
		handler.post(new Runnable() {
			@Override
			public final void run() {
				notificationBuilder.setContentText(context.getText(R.string.msg_share_post_running));
				notificationBuilder.setProgress(100, progress, false);
				notificationManager.notify(1001, notificationBuilder.build());
			}
		});
	}
	
	public final void showResult(final String msg) {
		handler.post(new Runnable() {
			@Override
			public final void run() {
				// The ongoing entry is cancelled and replaced by one that is not ongoing and
				// clears itself when tapped.
				notificationManager.cancel(1001);
				notificationBuilder = new NotificationCompat.Builder(context, "share");
				notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
				notificationBuilder.setContentTitle(context.getText(R.string.app_name));
				notificationBuilder.setContentText(msg);
				notificationBuilder.setAutoCancel(true);
				notificationManager.notify(1001, notificationBuilder.build());
			}
		});
	}

}
