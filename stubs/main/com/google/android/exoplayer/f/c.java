// Stand-in for the modified ExoPlayer 1.x (obfuscated): HLS key provider.
package com.google.android.exoplayer.f;

import com.google.android.exoplayer.j.k;

import java.io.IOException;

public interface c {
    void a();

    boolean b();

    byte[] a(k dataSpec) throws IOException;
}
