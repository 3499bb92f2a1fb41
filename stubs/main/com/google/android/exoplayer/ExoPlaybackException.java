// Stand-in for the modified ExoPlayer 1.x: error of the playback.
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }

    public ExoPlaybackException(String message) {
        super(message);
    }
}
