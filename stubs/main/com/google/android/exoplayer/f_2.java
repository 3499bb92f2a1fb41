// Stand-in for the modified ExoPlayer 1.x (obfuscated): load control (nothing is buffered, so it only exists).
package com.google.android.exoplayer;

public final class f_2 {
    public f_2(com.google.android.exoplayer.j.l allocator) {
    }
}
