// Stand-in for the native Qtv layer: the natives of QtvPlayerProxy (credentials from -Dqtv.auth.user / -Dqtv.auth.password).
package tv.caldalin.nativeshadows;

import java.net.PasswordAuthentication;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "tv.caldalin.framework.QtvPlayerProxy")
public class ShadowQtvPlayerProxy {
    @Implementation
    protected void onPlayerStateChanged(int playbackState, boolean playWhenReady) {
        NativeLog.call("onPlayerStateChanged", playbackState, playWhenReady);
    }

    @Implementation
    protected void onPlayerDestroy() {
        NativeLog.call("onPlayerDestroy");
    }

    @Implementation
    protected void onPlayerError(int errorCode, String errorDescription) {
        NativeLog.call("onPlayerError", errorCode, errorDescription);
    }

    @Implementation
    protected void onPlayerSubtitles(@ClassName("tv.caldalin.framework.SubtitlePacket") Object subtitlesData) {
        NativeLog.call("onPlayerSubtitles", subtitlesData);
    }

    @Implementation
    protected PasswordAuthentication onPlayerGetAuthentication(String url) {
        NativeLog.call("onPlayerGetAuthentication", url);
        String user = System.getProperty("qtv.auth.user");
        String password = System.getProperty("qtv.auth.password");
        return user == null || password == null ? null : new PasswordAuthentication(user, password.toCharArray());
    }
}
