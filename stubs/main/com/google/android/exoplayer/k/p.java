// Stand-in for the modified ExoPlayer 1.x (obfuscated): ManifestFetcher.ManifestCallback.
package com.google.android.exoplayer.k;

import java.io.IOException;

public interface p {
    void a(Object manifest);

    void a(IOException e);
}
