// Stand-in for the native Qtv layer: the natives of QtvFrameworkActivity.
package tv.caldalin.nativeshadows;

import java.lang.reflect.Method;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowActivity;

import tv.caldalin.framework.QtvFrameworkActivity;

@DoNotInstrument
@Implements(QtvFrameworkActivity.class)
public class ShadowQtvFrameworkActivity extends ShadowActivity {
    @Implementation
    protected void onHomePressed() {
        NativeLog.call("onHomePressed");
    }

    @Implementation
    protected void onTrimMemoryRequest(int level) {
        NativeLog.call("onTrimMemoryRequest", level);
    }

    @Implementation
    protected void initializeApp(String workDirectory, @ClassName("tv.caldalin.framework.QtvPlayerProxy") Object playerProxy)
            throws ReflectiveOperationException {
        NativeLog.call("initializeApp", workDirectory, playerProxy);
        if (Integer.getInteger("qtv.cas.type", -1) == 0) { // SmartDRM is the active CAS: the native layer enables it
            Method enable = Class.forName("tv.caldalin.smlexoplayer.SmartDrm").getMethod("enableSmartDrm");
            enable.setAccessible(true);
            enable.invoke(null);
        }
    }

    @Implementation
    protected void deinitializeApp() {
        NativeLog.call("deinitializeApp");
    }

    @Implementation
    protected void onRequestPermissionsResult(int requestType, int[] permissionIndexes, boolean[] granted) {
        NativeLog.call("onRequestPermissionsResult", requestType, permissionIndexes, granted);
    }

    @Implementation
    protected void onDateTimeChanged() {
        NativeLog.call("onDateTimeChanged");
    }

    @Implementation
    protected void onPackageSyncSelfUpdate(int progress, long bytesDownloaded, long bytesTotal) {
        NativeLog.call("onPackageSyncSelfUpdate", progress, bytesDownloaded, bytesTotal);
    }

    @Implementation
    protected void onPackageSyncSelfUpdateAvailable(long size) {
        NativeLog.call("onPackageSyncSelfUpdateAvailable", size);
    }

    @Implementation
    protected void onPackageSyncSelfUpdateDownloaded() {
        NativeLog.call("onPackageSyncSelfUpdateDownloaded");
    }

    @Implementation
    protected void onPackageSyncSelfToBeRemoved() {
        NativeLog.call("onPackageSyncSelfToBeRemoved");
    }
}
