// Stand-in for the modified ExoPlayer 1.x (obfuscated): DASH chunk source interface.
package com.google.android.exoplayer.c;

import com.google.android.exoplayer.b.ChunkSource;

public interface m extends ChunkSource {
}
