// Stand-in for the modified ExoPlayer 1.x (obfuscated): ManifestFetcher.
package com.google.android.exoplayer.k;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.j.DataSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class k {
    private final String url;
    private final DataSource source;
    private final ManifestParser parser;
    private volatile Object manifest;

    public k(String url, DataSource source, ManifestParser parser) {
        this.url = url;
        this.source = source;
        this.parser = parser;
    }

    public Object getManifest() {
        return manifest;
    }

    /**
     * This is the only load this class offers; ExoPlayer's ManifestFetcher can also refresh the
     * manifest on request, as live streams need.
     */
    public void a(Looper looper, final p callback) {
        final Handler handler = new Handler(looper);
        new Thread(() -> {
            try {
                byte[] body = com.google.android.exoplayer.j.p.readAll(source, Uri.parse(url));
                final Object result = parser.parse(url, new ByteArrayInputStream(body));
                handler.post(() -> {
                    manifest = result;
                    callback.a(result);
                });
            } catch (IOException | RuntimeException e) {
                final IOException error = e instanceof IOException ? (IOException) e : new IOException(e);
                handler.post(() -> callback.a(error));
            }
        }, "ManifestFetcher").start();
    }
}
