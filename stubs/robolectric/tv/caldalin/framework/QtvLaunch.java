// Stand-in for Android's start of the app and the native Qtv layer's play request: the start of a run (README).
package tv.caldalin.framework;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import tv.caldalin.smlframework.PlatformSettingsService;

@RunWith(RobolectricTestRunner.class)
public class QtvLaunch {

    @Test
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String device = System.getProperty("qtv.device");
        if (device != null) { // a box of that kind, with its platform settings service
            ShadowBuild.setDevice(device);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(
                    "tv.caldalin.smlframework", PlatformSettingsService.class.getName()), new PlatformSettingsService().onBind(null));
        }
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("launching " + intent);
        ActivityController<QtvFrameworkActivity> controller =
                Robolectric.buildActivity(QtvFrameworkActivity.class, intent).setup();
        String url = System.getProperty("qtv.play");
        if (url != null && !url.isEmpty()) {
            QtvPlayerProxy proxy = controller.get().playerProxy;
            proxy.internalStart(new QtvPlayerProxy.PlayArgs(url));
            run(Long.getLong("qtv.seconds", 5));
            System.out.println("state: speed=" + proxy.getSpeed() + " container=" + proxy.getContainerName()
                    + " mediaType=" + proxy.getCurrentMediaType() + " duration=" + proxy.getDuration()
                    + " position=" + proxy.getCurrentPosition() + " buffered=" + proxy.getBufferedPosition());
            System.out.println("video: " + proxy.getVideoTrack() + " #" + proxy.getVideoTrackId());
            System.out.println("audio tracks: " + Arrays.toString(proxy.getAudioTracks()) + " #" + proxy.getCurrentAudioTrackId());
            System.out.println("subtitles tracks: " + Arrays.toString(proxy.getSubtitlesTracks()) + " #" + proxy.getCurrentSubtitlesTrackId());
            proxy.internalStop();
            run(1);
        }
        controller.pause().stop().destroy();
    }

    // lets the main looper run the given seconds of player time, giving background loads real time too
    static void run(long seconds) throws InterruptedException {
        long end = SystemClock.uptimeMillis() + seconds * 1000;
        // Each pass moves the emulated clock on 50 ms after 20 ms of real sleep, so 5 seconds of
        // player time take 100 passes, about 2 real seconds plus work, unlike a device where both
        // clocks run together.
        while (SystemClock.uptimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
