// Stand-in for the modified ExoPlayer 1.x: HLS playlist parser.
package com.google.android.exoplayer.f;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.k.ManifestParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.google.android.exoplayer.c.h.mime;
import static com.google.android.exoplayer.c.h.resolve;

public final class HlsPlaylistParser implements ManifestParser {
    @Override
    public Object parse(String url, InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line = reader.readLine();
        if (line == null || !line.replace("\uFEFF", "").trim().equals("#EXTM3U")) {
            throw new IOException("Not an HLS playlist: " + url);
        }
        // A single playlist object holds both variants and segments, unlike ExoPlayer's parser,
        // which returns either a master or a media playlist depending on the tags it finds.
        HlsPlaylist playlist = new HlsPlaylist();
        MediaFormat variant = null;
        int variants = 0;
        try {
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXT-X-STREAM-INF:")) {
                    String[] size = String.valueOf(attribute(line, "RESOLUTION")).split("x");
                    variant = new MediaFormat(mime("video", attribute(line, "CODECS")), Integer.parseInt(attribute(line, "BANDWIDTH")),
                            size.length == 2 ? Integer.parseInt(size[0]) : -1, size.length == 2 ? Integer.parseInt(size[1]) : -1, null, false);
                } else if (line.startsWith("#EXT-X-MEDIA:") && String.valueOf(attribute(line, "TYPE")).matches("AUDIO|SUBTITLES")) {
                    String uri = attribute(line, "URI");
                    playlist.formats.add(new MediaFormat(line.contains("TYPE=AUDIO") ? "audio/mp4a-latm" : "text/vtt", -1, -1, -1, attribute(line, "LANGUAGE"), false));
                    playlist.uris.add(uri == null ? null : resolve(url, uri));
                } else if (line.startsWith("#EXTINF:")) {
                    // Only the sum of segment durations is kept, whereas ExoPlayer's media
                    // playlist keeps each segment's own duration, start time, key and byte range.
                    playlist.durationS += Double.parseDouble(line.substring(8).split(",")[0]);
                } else if (line.startsWith("#EXT-X-KEY:") && attribute(line, "URI") != null) {
                    playlist.keys.add(resolve(url, attribute(line, "URI")));
                } else if (line.equals("#EXT-X-ENDLIST")) {
                    playlist.ended = true;
                } else if (!line.isEmpty() && !line.startsWith("#")) {
                    if (variant == null) {
                        playlist.segments.add(resolve(url, line));
                    } else {
                        playlist.formats.add(variants, variant);
                        playlist.uris.add(variants++, resolve(url, line));
                        variant = null;
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new IOException("Malformed HLS playlist: " + url, e);
        }
        if (variants == 0) {
            playlist.formats.add(0, new MediaFormat(mime("video", null), -1, -1, -1, null, false));
            playlist.uris.add(0, null);
        }
        return playlist;
    }

    private static String attribute(String line, String name) {
        Matcher m = Pattern.compile("[:,]" + name + "=(\"[^\"]*\"|[^,]*)").matcher(line);
        return m.find() ? m.group(1).replace("\"", "") : null;
    }
}
