/*
 * Supplies and rewrites stream URLs, including a wait for a URL bounded by a timeout in
 * milliseconds.
 */
package tv.caldalin.smlexoplayer;

public interface UrlProvider {
    double getStartTimeS(String url);
    boolean isUrlAccepted();
    String waitForUrl(int timeoutMs);
    void setUrl(String url);
    void modifyUrl(double from, double to);
    int defaultTimeout();
}
