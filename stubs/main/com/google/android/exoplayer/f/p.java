// Stand-in for the modified ExoPlayer 1.x (obfuscated): HLS playlist URL provider (time shift).
package com.google.android.exoplayer.f;

import android.net.Uri;

public interface p {
    Uri a(double playlistTimeS, double requestedTimeS);

    void a(Uri uri);

    boolean a();

    long b(Uri uri);
}
