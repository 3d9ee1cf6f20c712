package com.lanlaza.app.kinemix.activity;

import android.content.Intent;

import com.lanlaza.app.common.callback.ResultListener;
import com.lanlaza.app.common.tracelog.NotifyApp;
import com.lanlaza.app.common.tracelog.NotifyAppResponse;
import com.lanlaza.app.common.util.Log;

final class MainActivity$8 implements ResultListener {
	private MainActivity activity;

	MainActivity$8(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(Object result) {
		// At most one notice opens per result, and it is marked shown before starting so it does
		// not open again.
		NotifyAppResponse notifyAppResponse = (NotifyAppResponse) result;
		// Notices with flag 1 are searched first, so an unshown one wins over any other notice
		// regardless of list order.
		for(NotifyAppResponse.Notice notice : notifyAppResponse.notices) {
			if (    !NotifyApp.wasMessageShown(activity.getApplicationContext(), notice.idx)
					&& (notice.flag == 1))
			{
				Log.d(MainActivity.TAG, "NOTIFY-APP (update) : " + notice.idx + ", flag:" + notice.flag + ", type:" +notice.type + ", desc:" + notice.notice);
				NotifyApp.markMessageShown(activity.getApplicationContext(), notice.idx);
				Intent intent = new Intent(activity, NoticeActivity.class);
				intent.putExtra("notice", notice);
				activity.startActivity(intent);
				return;
			}
		}
		// Only reached when no unshown flag 1 notice exists; the first other unshown notice is
		// opened.
		for (NotifyAppResponse.Notice notice : notifyAppResponse.notices) {
			if (    !NotifyApp.wasMessageShown(activity.getApplicationContext(), notice.idx)
					&& (notice.flag != 1)) {
				// Was not shown. Show it.
				Log.d(MainActivity.TAG, "NOTIFY-APP (update) : " + notice.idx + ", flag:" + notice.flag + ", type:" +notice.type + ", desc:" + notice.notice);
				NotifyApp.markMessageShown(activity.getApplicationContext(), notice.idx);
				Intent intent = new Intent(activity, NoticeActivity.class);
				intent.putExtra("notice", notice);
				activity.startActivity(intent);
				return;
			}
		}
	}
}
