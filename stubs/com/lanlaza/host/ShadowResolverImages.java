// Host stand-in (not app code) for MediaStore.Images.Media.getBitmap, listed in robolectric.properties over
// Robolectric's own shadow, which answers a blank image for every address. As on a phone, it opens the address
// through the content resolver and decodes it, so an address without an image (a song without album art in
// DeviceMedia) throws FileNotFoundException.
package com.lanlaza.host;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

@Implements(MediaStore.Images.Media.class)
public class ShadowResolverImages {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
