/*
 * Checks a launch through the package's own launcher intent. The activity must place its
 * SurfaceView (id 65535) and the view with id 65533 in one QtLayout. It must also log
 * initializeApp under "QtvNative" with the external files directory and the player proxy.
 */
package tv.caldalin.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.SurfaceView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.QtLayout;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startPutsSurfacesInTheQtLayoutAndInitializesTheNativeApp() {
        // Storage is marked mounted because the expected initializeApp call includes the external
        // files directory path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        QtvFrameworkActivity activity = Robolectric.buildActivity(QtvFrameworkActivity.class, launcher).setup().get();

        SurfaceView player = activity.findViewById(65535);
        assertTrue(player.getParent() instanceof QtLayout);
        assertTrue(activity.findViewById(65533) instanceof SurfaceView);
        assertEquals(player.getParent(), activity.findViewById(65533).getParent());

        List<ShadowLog.LogItem> calls = ShadowLog.getLogsForTag("QtvNative");
        // The expected text embeds the proxy's toString(), so it must match the very object the
        // activity passed.
        String init = "initializeApp(" + activity.getExternalFilesDir(null).getAbsolutePath() + ", " + activity.playerProxy + ")";
        assertTrue(calls.stream().anyMatch(item -> item.msg.equals(init)));
    }
}
