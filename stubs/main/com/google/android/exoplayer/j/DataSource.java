// Stand-in for the modified ExoPlayer 1.x: DataSource.
package com.google.android.exoplayer.j;

import java.io.IOException;

public interface DataSource {
    long open(k spec) throws IOException;

    int read(byte[] buffer, int offset, int length) throws IOException;

    /**
     * Throws no IOException here, unlike ExoPlayer's DataSource.close.
     */
    void close();
}
