// Stand-in for the modified ExoPlayer 1.x (obfuscated): codec selector.
package com.google.android.exoplayer;

public final class z {
    public static final z a = new z();

    private z() {
    }
}
