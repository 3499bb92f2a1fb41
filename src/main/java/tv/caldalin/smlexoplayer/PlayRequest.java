/*
 * Mutable options for one PlayerWrapper.prepare call. Only url and offsetMs come from the
 * constructor, the three pids start at -1, and the drmOptions entry "type" selects widevine or
 * smartdrm setup.
 */
package tv.caldalin.smlexoplayer;

import java.util.Map;

public class PlayRequest {
    public String url;
    public long offsetMs;
    public String mimeType;
    public String userAgent;
    public Map httpRequestHeaders;
    public boolean pauseLive;
    public int audioPid = -1;
    public int videoPid = -1;
    public int subtitlesPid = -1;
    public Map<String, String> drmOptions;
    public MediaDrmCallback drmCallback;
    public UrlProvider urlProvider;
    public boolean audioPassThrough;

    public PlayRequest(String url, long offsetMs) {
        this.url = url;
        this.offsetMs = offsetMs;
    }
}
