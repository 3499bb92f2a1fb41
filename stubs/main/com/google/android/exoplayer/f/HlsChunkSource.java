// Stand-in for the modified ExoPlayer 1.x: HLS chunk source (playlists and keys are loaded, segments are not).
package com.google.android.exoplayer.f;

import android.net.Uri;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.b.ChunkSource;
import com.google.android.exoplayer.j.k;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public final class HlsChunkSource implements ChunkSource {
    private final com.google.android.exoplayer.j.p dataSource;
    private final String url;
    private final HlsPlaylist master;
    private final c keyProvider;
    private final p urlProvider;
    private final MediaFormat[] tracks;
    private Uri media;
    private long durationUs = -1;

    public HlsChunkSource(com.google.android.exoplayer.j.p dataSource, String url, HlsPlaylist master, c keyProvider, p urlProvider) {
        this.dataSource = dataSource;
        this.url = url;
        this.master = master;
        this.keyProvider = keyProvider;
        this.urlProvider = urlProvider;
        tracks = com.google.android.exoplayer.c.h.tracks(master.formats, false);
    }

    @Override
    public void prepare() throws IOException {
        // Only the first listed variant, or the given URL when there is none, is ever loaded,
        // unlike ExoPlayer's HlsChunkSource, which picks and switches variants by the bandwidth
        // estimate.
        Uri uri = Uri.parse(master.uris.get(0) != null ? master.uris.get(0) : url);
        if (urlProvider != null) {
            urlProvider.a(uri);
        }
        load(uri);
    }

    private synchronized void load(Uri uri) throws IOException {
        HlsPlaylist playlist = parse(uri.toString(), read(uri));
        for (String key : playlist.keys) {
            if (keyProvider != null) {
                // All keys are fetched at once on each playlist load, whereas ExoPlayer's
                // HlsChunkSource fetches a key only when a segment that needs it is about to load.
                keyProvider.a(new k(Uri.parse(key)));
            } else {
                read(Uri.parse(key));
            }
        }
        durationUs = playlist.ended ? (long) (playlist.durationS * 1000000) : -1;
        media = uri;
    }

    private synchronized byte[] read(Uri uri) throws IOException {
        return com.google.android.exoplayer.j.p.readAll(dataSource, uri);
    }

    private static HlsPlaylist parse(String url, byte[] body) throws IOException {
        return (HlsPlaylist) new HlsPlaylistParser().parse(url, new ByteArrayInputStream(body));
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
        return durationUs;
    }

    @Override
    public void seekToUs(long positionUs) {
        if (urlProvider == null || media == null || !urlProvider.a()) {
            return;
        }
        Uri shifted = urlProvider.a(urlProvider.b(media) / 1000.0, positionUs / 1000000.0);
        try {
            if (shifted != null) {
                load(shifted);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public byte[] readText(int track) throws IOException {
        int index = tracks[track].mimeType.startsWith("text/") ? master.formats.indexOf(tracks[track]) : -1;
        if (index < 0 || master.uris.get(index) == null) {
            return null;
        }
        String uri = master.uris.get(index);
        byte[] text = read(Uri.parse(uri));
        if (!new String(text, StandardCharsets.UTF_8).trim().startsWith("#EXTM3U")) {
            return text;
        }
        StringBuilder vtt = new StringBuilder("WEBVTT\n");
        for (String segment : parse(uri, text).segments) {
            vtt.append('\n').append(new String(read(Uri.parse(segment)), StandardCharsets.UTF_8).replaceFirst("^\uFEFF?WEBVTT[^\n]*", ""));
        }
        return vtt.toString().getBytes(StandardCharsets.UTF_8);
    }
}
