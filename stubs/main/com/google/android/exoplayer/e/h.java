// Stand-in for the modified ExoPlayer 1.x (obfuscated): ExtractorSampleSource (opens the file or stream, lists no tracks).
package com.google.android.exoplayer.e;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SampleSourceListener;
import com.google.android.exoplayer.b.ChunkSource;
import com.google.android.exoplayer.j.k;
import com.google.android.exoplayer.j.l;
import com.google.android.exoplayer.j.p;

import java.io.IOException;

/**
 * This stub only checks that the URI opens, then closes it and reports no tracks and an unknown
 * duration. ExoPlayer's ExtractorSampleSource extracts tracks and samples from the stream.
 */
public class h extends com.google.android.exoplayer.b.g {
    public h(Uri uri, p dataSource, l allocator, int bufferSize, Handler handler, SampleSourceListener listener, int sourceId) {
        super(new Opener(uri, dataSource), null, bufferSize, handler, listener, sourceId);
    }

    private static final class Opener implements ChunkSource {
        private final Uri uri;
        private final p dataSource;

        Opener(Uri uri, p dataSource) {
            this.uri = uri;
            this.dataSource = dataSource;
        }

        @Override
        public void prepare() throws IOException {
            try {
                dataSource.open(new k(uri));
            } finally {
                dataSource.close();
            }
        }

        @Override
        public int getTrackCount() {
            return 0;
        }

        @Override
        public MediaFormat getFormat(int track) {
            return null;
        }

        @Override
        public long getDurationUs() {
            return -1;
        }

        @Override
        public void seekToUs(long positionUs) {
        }

        @Override
        public byte[] readText(int track) {
            return null;
        }
    }
}
