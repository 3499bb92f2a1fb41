/*
 * Receives the type code from ContentTypeDetector: 0 DASH, 1 SmoothStreaming, 2 HLS, 3 UDP, 4
 * other.
 */
package tv.caldalin.smlexoplayer;

interface TypeCallback {
    void onTypeDetected(int rendererType);
}
