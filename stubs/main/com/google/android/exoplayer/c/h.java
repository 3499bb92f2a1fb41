// Stand-in for the modified ExoPlayer 1.x (obfuscated): DASH chunk source, with the track-list helpers the HLS and SmoothStreaming stand-ins share.
package com.google.android.exoplayer.c;

import android.net.Uri;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.j.p;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class h implements m {
    private final i manifest;
    private final List<MediaFormat> formats;
    private final List<String> urls;
    private final MediaFormat[] tracks;

    h(i manifest, List<MediaFormat> formats, List<String> urls, boolean dropHd) {
        this.manifest = manifest;
        this.formats = formats;
        this.urls = urls;
        tracks = tracks(formats, dropHd);
    }

    public static MediaFormat[] tracks(List<MediaFormat> formats, boolean dropHd) {
        List<MediaFormat> list = new ArrayList<>();
        MediaFormat first = null;
        int videos = 0, width = -1, height = -1;
        for (MediaFormat format : formats) {
            if (format.mimeType.startsWith("video/")) {
                if (dropHd && format.height > 720) {
                    continue;
                }
                first = videos++ == 0 ? format : first;
                width = Math.max(width, format.width);
                height = Math.max(height, format.height);
            }
            list.add(format);
        }
        if (videos > 1) {
            list.add(0, new MediaFormat(first.mimeType, -1, width, height, null, true));
        }
        return list.toArray(new MediaFormat[0]);
    }

    public static String mime(String type, String codec) {
        String c = String.valueOf(codec).toLowerCase(Locale.ROOT);
        if ("video".equals(type)) {
            return c.matches(".*(hvc1|hev1|hevc|h265).*") ? "video/hevc" : "video/avc";
        }
        if ("audio".equals(type)) {
            return c.contains("ec-3") ? "audio/eac3" : c.contains("ac-3") ? "audio/ac3" : "audio/mp4a-latm";
        }
        return c.contains("vtt") ? "text/vtt" : "application/ttml+xml";
    }

    public static String resolve(String base, String ref) {
        try {
            return URI.create(base).resolve(ref.trim()).toString();
        } catch (IllegalArgumentException e) {
            return ref.trim();
        }
    }

    /**
     * This method and seekToUs do nothing here, so no segment or chunk is ever fetched.
     * ExoPlayer's DashChunkSource loads media segments for the chosen representation.
     */
    @Override
    public void prepare() {
    }

    @Override
    public int getTrackCount() {
        return tracks.length;
    }

    @Override
    public MediaFormat getFormat(int track) {
        return tracks[track];
    }

    @Override
    public long getDurationUs() {
        return manifest.dynamic ? -1 : manifest.durationUs;
    }

    @Override
    public void seekToUs(long positionUs) {
    }

    @Override
    public byte[] readText(int track) throws IOException {
        int index = urls == null ? -1 : formats.indexOf(tracks[track]);
        return index < 0 ? null : p.readAll(manifest.chunkSource, Uri.parse(urls.get(index)));
    }

    public boolean d() {
        return manifest.dynamic;
    }

    public long e() {
        return manifest.availabilityStartUs;
    }

    public long j() {
        if (manifest.durationUs >= 0 || !manifest.dynamic) {
            return manifest.durationUs;
        }
        return System.currentTimeMillis() * 1000 - manifest.availabilityStartUs;
    }

    public long b(long us) {
        return us + e();
    }

    public int[] f() {
        return Arrays.stream(tracks).filter(format -> !format.adaptive).mapToInt(format -> format.bitrate).toArray();
    }

    public int g() {
        return h();
    }

    public int h() {
        return Arrays.stream(f()).max().orElse(-1);
    }

    public double i() {
        return 0;
    }
}
