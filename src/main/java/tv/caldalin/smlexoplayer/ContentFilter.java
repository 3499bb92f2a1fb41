/*
 * A single query: whether HD content is filtered.
 */
package tv.caldalin.smlexoplayer;

interface ContentFilter {
    boolean isHdContentFiltered();
}
