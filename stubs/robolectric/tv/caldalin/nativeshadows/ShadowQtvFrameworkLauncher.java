// Stand-in for the native Qtv layer: the natives of QtvFrameworkLauncher.
package tv.caldalin.nativeshadows;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "tv.caldalin.framework.QtvFrameworkLauncher")
public class ShadowQtvFrameworkLauncher {
    private static final String APPS = "[Ltv.caldalin.framework.QtvFrameworkLauncher$AppInfo;";

    @Implementation
    protected static void onPackageAdded(String packageName, @ClassName(APPS) Object allApps) {
        NativeLog.call("onPackageAdded", packageName, allApps);
    }

    @Implementation
    protected static void onPackageChanged(String packageName, @ClassName(APPS) Object oldApps,
                                           @ClassName(APPS) Object newApps, boolean updateAvailable) {
        NativeLog.call("onPackageChanged", packageName, oldApps, newApps, updateAvailable);
    }

    @Implementation
    protected static void onPackageRemoved(String packageName) {
        NativeLog.call("onPackageRemoved", packageName);
    }
}
