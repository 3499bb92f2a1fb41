/*
 * Contract for loading a source into a given PlayerHost and for releasing it.
 */
package tv.caldalin.smlexoplayer;

interface SourceLoader {
    void load(PlayerHost player);
    void release();
}
