/*
 * Records which quick-guide items have been shown, keeping one int per attribute key in a private
 * SharedPreferences file. A missing key means show, and markShown writes 0 so shouldShow turns
 * false from then on.
 */
package com.lanlaza.app.kinemix.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 퀵가이드 설정 정보
 */
public class QuickGuidePrefs {
	private static final String tag = QuickGuidePrefs.class.getSimpleName();

	private SharedPreferences prefs;
	private static QuickGuidePrefs instance = null;

	private QuickGuidePrefs(Context context) {
		this.prefs = context.getSharedPreferences("kinemix_quick_gudie", Context.MODE_PRIVATE);
	}

	public static QuickGuidePrefs getInstance(Context context) {
		if (instance == null)
			instance = new QuickGuidePrefs(context.getApplicationContext());
		return instance;
	}

	// 설정들을 다 지웁니다.
	public final void clear() {
		this.prefs.edit().clear().commit();
	}

	/**
	 * 해당 어트리뷰트가 보여져야하는지
	 */
	public final boolean shouldShow(String attr) {
		// The default of -1 makes a missing key return true; any stored value of 0 or more counts
		// as shown.
		return this.prefs.getInt(attr, -1) < 0;
	}

	/**
	 * 해당 아트리뷰트가 보여진걸로 마킹
	 */
	public final void markShown(String attr) {
		this.prefs.edit().putInt(attr, 0x00).commit();
	}
}
