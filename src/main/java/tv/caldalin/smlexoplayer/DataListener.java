/*
 * Receives the raw-typed cue lists that PlayerWrapper forwards from the engine.
 */
package tv.caldalin.smlexoplayer;

import java.util.List;

public interface DataListener {
    void onCues(List cues);
}
