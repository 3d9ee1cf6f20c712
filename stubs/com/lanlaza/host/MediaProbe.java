// Host stand-in (not app code): reads what a device's media framework would tell about a file.
// ISO media files (mp4, m4a, 3gp, ...) are parsed with org.mp4parser isoparser: duration, video size,
// the first video and audio track's codec with its decoder config bytes, and the key-frame times
// (stss with stts and the track timescale). Other files get only a mime type from their name.
// Used by the key-frame engine shadow, the media store, MediaMetadataRetriever and MediaPlayer stand-ins.
package com.lanlaza.host;

import org.mp4parser.Box;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.apple.AppleAlbumBox;
import org.mp4parser.boxes.apple.AppleArtistBox;
import org.mp4parser.boxes.apple.AppleNameBox;
import org.mp4parser.boxes.iso14496.part12.FileTypeBox;
import org.mp4parser.boxes.iso14496.part12.MediaHeaderBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.SampleTableBox;
import org.mp4parser.boxes.iso14496.part12.SyncSampleBox;
import org.mp4parser.boxes.iso14496.part12.TimeToSampleBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.sampleentry.SampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import org.mp4parser.tools.Path;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.channels.Channels;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class MediaProbe {
    /** Engine codes (NexKeyFrameInfo.NXOTI) of the codecs read here; 0 for any other codec. */
    static final int V_MPEG4V = 0x10000000, V_H263 = 0x10000002, V_H264 = 0x10000003;
    static final int A_MP3 = 0x40000001, A_AMR = 0x40000031, A_AMRWB = 0x40000032;
    static final int A_AAC = 0x40000014, A_HEAAC = 0x40000015, A_ENHANCEDAAC = 0x40000016, A_ELDAAC = 0x40000040;

    /** One track: its engine code and its decoder config bytes. */
    public static final class Track {
        public final int oti;
        public final byte[] dsi;

        Track(int oti, byte[] dsi) {
            this.oti = oti;
            this.dsi = dsi;
        }
    }

    public String mime;
    /** True when the file parsed as an ISO media file. */
    public final boolean iso;
    public long durationMs;
    public int width, height, videoTracks, audioTracks;
    public Track video, audio;
    /** The title, artist and album tags (iTunes-style ilst), or null. */
    public String title, artist, album;
    /** Key-frame times of the first video track in ms, ascending. */
    public int[] keyFrames = new int[0];

    private static final Map<String, MediaProbe> cache = new HashMap<String, MediaProbe>();

    private MediaProbe(String mime, boolean iso) {
        this.mime = mime;
        this.iso = iso;
    }

    /** What the file holds, or null when it does not exist. */
    public static MediaProbe of(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        String key = file.getAbsolutePath() + ':' + file.length() + ':' + file.lastModified();
        synchronized (cache) {
            MediaProbe probe = cache.get(key);
            if (probe == null) {
                probe = read(file);
                cache.put(key, probe);
            }
            return probe;
        }
    }

    public boolean hasVideo() {
        return videoTracks > 0;
    }

    private static MediaProbe read(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        try (IsoFile iso = new IsoFile(file)) {
            MovieHeaderBox mvhd = Path.getPath(iso, "moov[0]/mvhd[0]");
            if (mvhd == null) {
                throw new IllegalArgumentException("no movie header");
            }
            FileTypeBox ftyp = Path.getPath(iso, "ftyp[0]");
            String brand = ftyp == null ? "" : ftyp.getMajorBrand();
            MediaProbe probe = new MediaProbe(null, true);
            probe.durationMs = mvhd.getDuration() * 1000 / mvhd.getTimescale();
            for (TrackBox trak : iso.getMovieBox().getBoxes(TrackBox.class)) {
                String handler = trak.getMediaBox().getHandlerBox().getHandlerType();
                SampleTableBox stbl = trak.getSampleTableBox();
                SampleEntry entry = stbl.getSampleDescriptionBox().getSampleEntry();
                if ("vide".equals(handler)) {
                    if (probe.videoTracks++ == 0) {
                        probe.video = track(entry);
                        if (entry instanceof VisualSampleEntry) {
                            probe.width = ((VisualSampleEntry) entry).getWidth();
                            probe.height = ((VisualSampleEntry) entry).getHeight();
                        }
                        probe.keyFrames = keyFrames(stbl, trak.getMediaBox().getMediaHeaderBox());
                    }
                } else if ("soun".equals(handler) && probe.audioTracks++ == 0) {
                    probe.audio = track(entry);
                }
            }
            for (Box box : iso.getBoxes(AppleNameBox.class, true)) {
                probe.title = ((AppleNameBox) box).getValue();
            }
            for (Box box : iso.getBoxes(AppleArtistBox.class, true)) {
                probe.artist = ((AppleArtistBox) box).getValue();
            }
            for (Box box : iso.getBoxes(AppleAlbumBox.class, true)) {
                probe.album = ((AppleAlbumBox) box).getValue();
            }
            probe.mime = (probe.hasVideo() ? "video/" : "audio/") + (brand.startsWith("3g") ? "3gpp" : "mp4");
            return probe;
        } catch (Exception e) {
            String mime = name.endsWith(".mp4") || name.endsWith(".m4v") ? "video/mp4" : name.endsWith(".3gp") ? "video/3gpp"
                    : name.endsWith(".m4a") ? "audio/mp4" : name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".aac") ? "audio/aac"
                    : name.endsWith(".wav") ? "audio/x-wav" : name.endsWith(".ogg") ? "audio/ogg"
                    : name.endsWith(".avi") ? "video/avi" : name.endsWith(".mkv") ? "video/x-matroska"
                    : "application/octet-stream";
            // Files that are not ISO media get only a mime type here, with no duration, size or
            // tags, where the device's media framework also reads those from MP3, WAV, Ogg,
            // Matroska and other formats.
            return new MediaProbe(mime, false);
        }
    }

    private static int[] keyFrames(SampleTableBox stbl, MediaHeaderBox mdhd) {
        long[] deltas = TimeToSampleBox.blowupTimeToSamples(stbl.getTimeToSampleBox().getEntries());
        long[] times = new long[deltas.length];
        for (int i = 1; i < deltas.length; i++) {
            times[i] = times[i - 1] + deltas[i - 1];
        }
        SyncSampleBox stss = stbl.getSyncSampleBox();
        long[] numbers = stss == null ? null : stss.getSampleNumber();
        int[] ms = new int[numbers == null ? times.length : numbers.length];
        for (int i = 0; i < ms.length; i++) {
            // Without stss every sample is a sync sample; numbers are 1-based.
            int sample = numbers == null ? i : (int) numbers[i] - 1;
            ms[i] = (int) (times[sample] * 1000 / mdhd.getTimescale());
        }
        return ms;
    }

    private static Track track(SampleEntry entry) throws Exception {
        String type = entry.getType();
        if ("avc1".equals(type) || "avc3".equals(type)) {
            return new Track(V_H264, payload(entry, "avcC"));
        }
        if ("s263".equals(type) || "h263".equals(type)) {
            return new Track(V_H263, payload(entry, "d263"));
        }
        if ("samr".equals(type)) {
            return new Track(A_AMR, payload(entry, "damr"));
        }
        if ("sawb".equals(type)) {
            return new Track(A_AMRWB, payload(entry, "damr"));
        }
        byte[] esds = payload(entry, "esds");
        if (esds == null) {
            return new Track(0, null);
        }
        // esds: version and flags, then ES_Descriptor(3) > DecoderConfigDescriptor(4) > DecoderSpecificInfo(5).
        int[] at = {4};
        int oti = 0;
        byte[] dsi = null;
        while (at[0] < esds.length) {
            int tag = esds[at[0]++] & 0xff;
            int len = length(esds, at);
            if (tag == 3) {
                int flags = esds[at[0] + 2] & 0xff;
                at[0] += 3 + ((flags & 0x80) != 0 ? 2 : 0) + ((flags & 0x20) != 0 ? 2 : 0);
                if ((flags & 0x40) != 0) {
                    at[0] += 1 + (esds[at[0]] & 0xff);
                }
            } else if (tag == 4) {
                oti = esds[at[0]] & 0xff;
                at[0] += 13;
            } else if (tag == 5) {
                dsi = Arrays.copyOfRange(esds, at[0], at[0] + len);
                break;
            } else {
                at[0] += len;
            }
        }
        if ("mp4v".equals(type) && oti == 0x20) {
            return new Track(V_MPEG4V, dsi);
        }
        if ("mp4a".equals(type) && (oti == 0x69 || oti == 0x6B)) {
            return new Track(A_MP3, dsi);
        }
        if ("mp4a".equals(type) && (oti == 0x40 || (oti >= 0x66 && oti <= 0x68))) {
            // The audio object type is the first 5 bits of the AudioSpecificConfig.
            int aot = dsi == null || dsi.length == 0 ? 2 : (dsi[0] & 0xff) >> 3;
            return new Track(aot == 5 ? A_HEAAC : aot == 29 ? A_ENHANCEDAAC : aot == 23 || aot == 39 ? A_ELDAAC : A_AAC, dsi);
        }
        return new Track(0, dsi);
    }

    private static int length(byte[] b, int[] at) {
        int len = 0;
        int c;
        do {
            c = b[at[0]++] & 0xff;
            len = (len << 7) | (c & 0x7f);
        } while ((c & 0x80) != 0);
        return len;
    }

    /** The content of the child box of the given type (its header left out), or null. */
    private static byte[] payload(SampleEntry entry, String type) throws Exception {
        for (Box box : entry.getBoxes()) {
            if (type.equals(box.getType())) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                box.getBox(Channels.newChannel(out));
                byte[] all = out.toByteArray();
                return Arrays.copyOfRange(all, 8, all.length);
            }
        }
        return null;
    }
}
