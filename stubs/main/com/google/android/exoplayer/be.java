// Stand-in for the modified ExoPlayer 1.x (obfuscated): TrackRenderer, over the tracks of its source with its mime type prefix.
package com.google.android.exoplayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class be {
    protected final SampleSource source;
    private final String mimePrefix;
    private List<Integer> tracks;
    private int selected = -1;

    protected be(SampleSource source, String mimePrefix) {
        this.source = source;
        this.mimePrefix = mimePrefix;
    }

    public boolean prepare(long positionUs) throws ExoPlaybackException {
        if (tracks != null) {
            return true;
        }
        try {
            if (!source.prepare(positionUs)) {
                return false;
            }
        } catch (IOException e) {
            throw new ExoPlaybackException(e);
        }
        List<Integer> found = new ArrayList<>();
        for (int i = 0; i < source.getTrackCount(); i++) {
            MediaFormat format = source.getFormat(i);
            if (format != null && format.mimeType != null && format.mimeType.startsWith(mimePrefix)) {
                found.add(i);
            }
        }
        tracks = found;
        selected = found.isEmpty() ? -1 : 0;
        return true;
    }

    protected int sourceTrack(int track) {
        return tracks.get(track);
    }

    public int getTrackCount() {
        return tracks == null ? 0 : tracks.size();
    }

    public MediaFormat getTrackFormat(int track) {
        return source.getFormat(tracks.get(track));
    }

    public int getSelectedTrack() {
        return selected;
    }

    public void setSelectedTrack(int track) {
        if (track < -1 || track >= getTrackCount()) {
            throw new IllegalArgumentException("No track " + track);
        }
        selected = track;
    }

    /**
     * This stub's body is empty, so a renderer that does not override it reads and renders
     * nothing. In ExoPlayer's TrackRenderer this method is abstract.
     */
    public void doSomeWork(long positionUs, boolean playing) throws ExoPlaybackException {
    }

    public void handleMessage(int what, Object message) {
    }

    public void release() {
        source.release();
    }
}
