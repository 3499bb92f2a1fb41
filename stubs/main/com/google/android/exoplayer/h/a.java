// Stand-in for the modified ExoPlayer 1.x (obfuscated): SmoothStreaming track selector (which StreamIndex type a chunk source lists).
package com.google.android.exoplayer.h;

import android.content.Context;

public final class a {
    final String type;
    final boolean filterProtectedHd;

    private a(String type, boolean filterProtectedHd) {
        this.type = type;
        this.filterProtectedHd = filterProtectedHd;
    }

    public static a a(Context context, boolean filterVideoRepresentations, boolean filterProtectedHd) {
        // Unlike ExoPlayer, context and filterVideoRepresentations are ignored.
        return new a("video", filterProtectedHd);
    }

    public static a a() {
        return new a("audio", false);
    }

    public static a b() {
        return new a("text", false);
    }
}
