// Stand-in for the modified ExoPlayer 1.x (obfuscated): MediaCodecAudioTrackRenderer (holds the volume it is sent).
package com.google.android.exoplayer;

import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer.audio.AudioCapabilities;

public class u extends MediaCodecTrackRenderer {
    public static final int MSG_SET_VOLUME = 1;

    private float volume = 1f;

    public u(SampleSource source, z selector, com.google.android.exoplayer.d.h drmSession, boolean playClearSamplesWithoutKeys,
             Handler handler, RendererListener listener, AudioCapabilities audioCapabilities, int streamType) {
        super(source, "audio/");
    }

    @Override
    public void handleMessage(int what, Object message) {
        if (what == MSG_SET_VOLUME) {
            // Only logged here; ExoPlayer's renderer sets this volume on its AudioTrack.
            volume = (Float) message;
            Log.i("AudioRenderer", "volume " + volume);
        }
    }
}
