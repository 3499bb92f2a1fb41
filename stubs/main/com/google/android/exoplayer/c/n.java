// Stand-in for the modified ExoPlayer 1.x (obfuscated): DASH manifest callback.
package com.google.android.exoplayer.c;

public interface n {
    void a();

    void a(Exception e);

    boolean b();
}
