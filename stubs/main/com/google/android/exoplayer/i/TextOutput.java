// Stand-in for the modified ExoPlayer 1.x (obfuscated): receiver of the text renderer's cues.
package com.google.android.exoplayer.i;

import com.google.android.exoplayer.text.Cue;

import java.util.List;

public interface TextOutput {
    void onCues(List<Cue> cues);
}
