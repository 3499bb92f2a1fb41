// Stand-in for the modified ExoPlayer 1.x (obfuscated): allocator (nothing is buffered, so it only exists).
package com.google.android.exoplayer.j;

public final class l {
    public l(int individualAllocationSize) {
    }
}
