package com.lanlaza.app.kinemix.activity;

import android.graphics.Bitmap;

import com.lanlaza.app.kinemix.manager.ThumbnailCallback;

final class SoundTrackActivity$1 extends ThumbnailCallback {
    private SoundTrackActivity activity;
    
	SoundTrackActivity$1(SoundTrackActivity activity) {
        this.activity = activity;
    }
	
	@Override
	public final void onLoaded(String url, Bitmap bitmap) {
        // Falls back to the default cover when loading yields no bitmap.
        activity.setupButton.setImageBitmap(bitmap != null ? bitmap : activity.defaultCover);
	}
	
}
