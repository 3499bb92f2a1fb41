// Stand-in for the modified ExoPlayer 1.x: HLS playlist (master or media).
package com.google.android.exoplayer.f;

import com.google.android.exoplayer.MediaFormat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class HlsPlaylist {
    final List<MediaFormat> formats = new ArrayList<>();
    final List<String> uris = new ArrayList<>();
    final List<String> segments = new ArrayList<>();
    final Set<String> keys = new LinkedHashSet<>();
    double durationS;
    boolean ended;
}
