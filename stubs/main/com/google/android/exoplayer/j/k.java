// Stand-in for the modified ExoPlayer 1.x (obfuscated): DataSpec.
package com.google.android.exoplayer.j;

import android.net.Uri;

public final class k {
    /**
     * Only the URI. ExoPlayer's DataSpec also carries position and length.
     */
    public final Uri a;

    public k(Uri uri) {
        a = uri;
    }
}
