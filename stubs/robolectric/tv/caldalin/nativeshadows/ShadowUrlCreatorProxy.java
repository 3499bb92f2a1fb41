// Stand-in for the native Qtv layer: the natives of QtvPlayerProxy.UrlCreatorProxy (keeps the URL it is given).
package tv.caldalin.nativeshadows;

import java.util.Date;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "tv.caldalin.framework.QtvPlayerProxy$UrlCreatorProxy")
public class ShadowUrlCreatorProxy {
    private String url;

    @Implementation
    protected boolean isPauseLive() {
        NativeLog.call("isPauseLive");
        return false;
    }

    @Implementation
    protected void modifyUrl(Date startTime, Date duration) {
        NativeLog.call("modifyUrl", startTime, duration);
    }

    @Implementation
    protected double getStartTimeS(String url) {
        NativeLog.call("getStartTimeS", url);
        return 0;
    }

    @Implementation
    protected boolean isUrlAccepted() {
        NativeLog.call("isUrlAccepted");
        return url != null;
    }

    @Implementation
    protected String waitForUrl(int timeoutMs) {
        NativeLog.call("waitForUrl", timeoutMs);
        return url;
    }

    @Implementation
    protected void setUrl(String m3u8Url) {
        NativeLog.call("setUrl", m3u8Url);
        url = m3u8Url;
    }

    @Implementation
    protected void modifyUrl(double from, double to) {
        NativeLog.call("modifyUrl", from, to);
    }

    @Implementation
    protected int defaultTimeout() {
        NativeLog.call("defaultTimeout");
        return 1000;
    }
}
