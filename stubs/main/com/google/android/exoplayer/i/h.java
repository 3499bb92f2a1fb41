// Stand-in for the modified ExoPlayer 1.x (obfuscated): TextTrackRenderer (WebVTT cues of the selected text track).
package com.google.android.exoplayer.i;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.be;
import com.google.android.exoplayer.text.Cue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class h extends be {
    private final TextOutput output;
    private final Handler handler;
    private volatile int loadingTrack = -1;
    private volatile long[][] times;
    private volatile String[] texts;
    private volatile IOException error;
    private List<Integer> active = Collections.emptyList();

    public h(SampleSource source, TextOutput output, Looper looper) {
        super(source, "text/");
        this.output = output;
        handler = new Handler(looper);
    }

    @Override
    public void doSomeWork(long positionUs, boolean playing) throws ExoPlaybackException {
        if (error != null) {
            throw new ExoPlaybackException(error);
        }
        int track = getSelectedTrack();
        if (track >= 0 && track != loadingTrack) {
            load(track);
        }
        long[][] t = track >= 0 && track == loadingTrack ? times : null;
        List<Integer> now = new ArrayList<>();
        for (int i = 0; t != null && i < t.length; i++) {
            if (t[i][0] <= positionUs && positionUs < t[i][1]) {
                now.add(i);
            }
        }
        if (!now.equals(active)) {
            active = now;
            final List<Cue> cues = new ArrayList<>();
            for (int i : now) {
                cues.add(new Cue(texts[i]));
            }
            handler.post(() -> output.onCues(cues));
        }
    }

    /**
     * The whole track text is read at once on a new thread and parsed here, unlike ExoPlayer's
     * TextTrackRenderer, which reads subtitle samples from its sample source.
     */
    private void load(final int track) {
        loadingTrack = track;
        times = null;
        final int sourceTrack = sourceTrack(track);
        Thread reader = new Thread(() -> {
            try {
                byte[] vtt = source.readText(sourceTrack);
                if (loadingTrack == track) {
                    parse(vtt == null ? "" : new String(vtt, StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                error = e;
            } catch (RuntimeException e) {
                error = new IOException("Malformed WebVTT", e);
            }
        }, "TextTrack");
        reader.setDaemon(true);
        reader.start();
    }

    private void parse(String vtt) {
        List<long[]> t = new ArrayList<>();
        List<String> x = new ArrayList<>();
        String[] lines = vtt.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            if (!lines[i].contains("-->")) {
                continue;
            }
            String[] bounds = lines[i].trim().split("\\s+-->\\s+");
            StringBuilder text = new StringBuilder();
            while (++i < lines.length && !lines[i].trim().isEmpty()) {
                // Markup tags are stripped and cue settings after the end time are dropped,
                // whereas ExoPlayer's WebVTT parser turns tags into styling and reads the
                // position, line and alignment settings.
                text.append(text.length() > 0 ? "\n" : "").append(lines[i].replaceAll("<[^>]*>", ""));
            }
            t.add(new long[] {timeUs(bounds[0]), timeUs(bounds[1].split("\\s")[0])});
            x.add(text.toString());
        }
        texts = x.toArray(new String[0]);
        times = t.toArray(new long[0][]);
    }

    private static long timeUs(String s) {
        long us = 0;
        String[] parts = s.split("\\.");
        for (String part : parts[0].split(":")) {
            us = us * 60 + Long.parseLong(part);
        }
        return us * 1000000 + (parts.length > 1 ? Long.parseLong(parts[1]) * 1000 : 0);
    }
}
