// Host stand-in (not app code) for the device's media framework reading the app's own assets through
// AssetManager.openFd. Robolectric names a descriptor source by the descriptor and its offset, which says
// nothing of the file; install() copies each audio asset to a temporary folder and names a descriptor at an
// asset's offset in the resource package after its copy, so MediaPlayer (DeviceMedia's info provider)
// and MediaMetadataRetriever read the asset's own duration.
package com.lanlaza.host;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaMetadataRetriever;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

public final class BundledAssets {
    private BundledAssets() {
    }

    /** Copies the assets and routes descriptor sources at their offsets to the copies. */
    public static void install(Context context) {
        final Map<Long, String> byOffset = new HashMap<Long, String>();
        try {
            File dir = Files.createTempDirectory("assets").toFile();
            for (String folder : new String[]{"soundtrack", "soundeffect"}) {
                copy(context.getAssets(), folder, dir, byOffset);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            String path = byOffset.get(offset);
            return path != null ? path : fd.toString() + offset;
        });
    }

    private static void copy(AssetManager assets, String path, File dir, Map<Long, String> byOffset) throws IOException {
        String[] names = assets.list(path);
        if (names == null || names.length == 0) {
            // A file: only uncompressed assets can be opened as descriptors.
            File file = new File(dir, path);
            file.getParentFile().mkdirs();
            try (InputStream in = assets.open(path)) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            try (AssetFileDescriptor afd = assets.openFd(path)) {
                byOffset.put(afd.getStartOffset(), file.getAbsolutePath());
            } catch (IOException compressed) {
                return;
            }
            MediaProbe probe = MediaProbe.of(file);
            // Robolectric's MediaMetadataRetriever reports only metadata added like this, unlike
            // Android's, which reads the file, so other formats get no duration from it.
            if (probe != null && probe.iso) {
                ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                        MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(probe.durationMs));
            }
            return;
        }
        for (String name : names) {
            copy(assets, path + "/" + name, dir, byOffset);
        }
    }
}
