// Stand-in for the sml5041 platform settings service: keeps deinterlace and the digital audio output mode (-Dqtv.audioOutputMode, default PCM).
package tv.caldalin.smlframework;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import tv.caldalin.platform.PlaybackSettingsStub;

public class PlatformSettingsService extends Service {
    private final PlaybackSettingsStub binder = new PlaybackSettingsStub() {
        private boolean deinterlace;
        private final String audioOutputMode = System.getProperty("qtv.audioOutputMode", "PCM");

        @Override
        public boolean getDeinterlace() {
            return deinterlace;
        }

        @Override
        public void setDeinterlace(boolean on) {
            deinterlace = on;
        }

        @Override
        public String getDigitalAudioOutputMode() {
            return audioOutputMode;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
