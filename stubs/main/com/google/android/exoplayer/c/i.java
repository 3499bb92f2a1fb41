// Stand-in for the modified ExoPlayer 1.x (obfuscated): DASH manifest source.
package com.google.android.exoplayer.c;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SampleSourceListener;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.j.p;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class i {
    private static final Pattern ISO_DURATION = Pattern.compile("P(?:([\\d.]+)Y)?(?:([\\d.]+)M)?(?:([\\d.]+)D)?(?:T(?:([\\d.]+)H)?(?:([\\d.]+)M)?(?:([\\d.]+)S)?)?");
    private static final double[] ISO_SECONDS = {31556908, 2629739, 86400, 3600, 60, 1};
    private static final List<String> TYPES = Arrays.asList("video", "audio", "text");

    private final p dataSource;
    private final String url;
    private final com.google.android.exoplayer.j.m meter;
    private final Handler eventHandler;
    private final SampleSourceListener listener;
    private final List<List<MediaFormat>> formats = Arrays.asList(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    private final List<String> textUrls = new ArrayList<>();
    p chunkSource;
    boolean dynamic;
    long availabilityStartUs;
    long durationUs = -1;
    private boolean protectedContent;
    private h video, audio, text;

    public i(p dataSource, String url, long minBufferUs, long maxBuffer, com.google.android.exoplayer.j.m meter, Handler eventHandler, SampleSourceListener listener) {
        this.dataSource = dataSource;
        this.url = url;
        this.meter = meter;
        this.eventHandler = eventHandler;
        this.listener = listener;
    }

    public void a(Context context, Looper looper, String userAgent, Map headers, final n callback) {
        chunkSource = new p(context, meter, userAgent, headers);
        final Handler handler = new Handler(looper);
        new Thread(() -> {
            try {
                parse(p.readAll(dataSource, Uri.parse(url)));
                handler.post(() -> build(callback));
            } catch (Exception e) {
                handler.post(() -> callback.a(e));
            }
        }, "DashManifest").start();
    }

    private void build(n callback) {
        video = new h(this, formats.get(0), null, protectedContent && callback.b());
        audio = new h(this, formats.get(1), null, false);
        text = new h(this, formats.get(2), textUrls, false);
        final long endMs = video.j() / 1000;
        if (eventHandler != null && listener != null) {
            eventHandler.post(() -> listener.onAvailableRangeChanged(0, new TimeRange(0, endMs)));
        }
        callback.a();
    }

    private void parse(byte[] mpd) throws Exception {
        XmlPullParser x = Xml.newPullParser();
        x.setInput(new ByteArrayInputStream(mpd), null);
        Deque<String> bases = new ArrayDeque<>();
        bases.push(url);
        String[] set = new String[6];
        MediaFormat representation = null;
        int type = -1;
        for (int event = x.next(); event != XmlPullParser.END_DOCUMENT; event = x.next()) {
            if (event == XmlPullParser.END_TAG) {
                if ("Representation".equals(x.getName()) && representation != null) {
                    formats.get(type).add(representation);
                    if (type == 2) {
                        textUrls.add(bases.peek());
                    }
                    representation = null;
                }
                bases.pop();
                continue;
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = x.getName();
            if (x.getDepth() == 1 && !"MPD".equals(name)) {
                throw new IOException("Not a DASH manifest: " + url);
            }
            if ("BaseURL".equals(name)) {
                bases.push(h.resolve(bases.pop(), x.nextText()));
                continue;
            }
            bases.push(bases.peek());
            if ("MPD".equals(name)) {
                dynamic = "dynamic".equals(x.getAttributeValue(null, "type"));
                durationUs = durationUs(x.getAttributeValue(null, "mediaPresentationDuration"));
                String start = x.getAttributeValue(null, "availabilityStartTime");
                if (dynamic && start != null) {
                    availabilityStartUs = Instant.parse(start.matches(".*(Z|[+-]\\d\\d:?\\d\\d)$") ? start : start + "Z").toEpochMilli() * 1000;
                }
            } else if ("ContentProtection".equals(name)) {
                protectedContent = true;
            } else if ("AdaptationSet".equals(name)) {
                set = attributes(x, new String[6]);
            } else if ("Representation".equals(name)) {
                String[] r = attributes(x, set);
                String codec = r[1] + " " + r[2];
                type = codec.matches(".*(ttml|vtt|stpp).*") ? 2 : TYPES.indexOf(r[0] != null ? r[0] : String.valueOf(r[1]).replaceFirst("/.*", ""));
                representation = type < 0 ? null : new MediaFormat(h.mime(TYPES.get(type), codec),
                        (int) num(x.getAttributeValue(null, "bandwidth"), -1), (int) num(r[4], -1), (int) num(r[5], -1), r[3], false);
            }
        }
    }

    private static String[] attributes(XmlPullParser x, String[] inherited) {
        String[] names = {"contentType", "mimeType", "codecs", "lang", "width", "height"};
        String[] values = new String[names.length];
        for (int k = 0; k < names.length; k++) {
            String value = x.getAttributeValue(null, names[k]);
            values[k] = value != null ? value : inherited[k];
        }
        return values;
    }

    public static long num(String value, long fallback) {
        return value == null ? fallback : Long.parseLong(value.trim());
    }

    private static long durationUs(String iso) {
        Matcher m = iso == null ? null : ISO_DURATION.matcher(iso.trim());
        if (m == null || !m.matches()) {
            return -1;
        }
        double seconds = 0;
        for (int k = 0; k < ISO_SECONDS.length; k++) {
            seconds += m.group(k + 1) == null ? 0 : Double.parseDouble(m.group(k + 1)) * ISO_SECONDS[k];
        }
        return (long) (seconds * 1000000);
    }

    public boolean d() {
        return protectedContent;
    }

    public boolean g() {
        return dynamic;
    }

    public m a() {
        return video;
    }

    public m b() {
        return audio;
    }

    public m c() {
        return text;
    }
}
