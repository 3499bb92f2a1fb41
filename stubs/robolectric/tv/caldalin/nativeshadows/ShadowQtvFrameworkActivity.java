// Stand-in for the native Qtv layer: the natives of QtvFrameworkActivity.
package tv.caldalin.nativeshadows;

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
    protected void initializeApp(String workDirectory, @ClassName("tv.caldalin.framework.QtvPlayerProxy") Object playerProxy) {
        NativeLog.call("initializeApp", workDirectory, playerProxy);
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
