/*
 * Forwards package broadcasts to QtvFrameworkLauncher, remembering each package's last reported
 * application list so a change can pass both the old and the new list.
 */
package tv.caldalin.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

class PackageChangeReceiver extends BroadcastReceiver
{
    private final HashMap<String, QtvFrameworkLauncher.AppInfo[]> reported = new HashMap<>();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String pkg = intent.getData().getSchemeSpecificPart();
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()))
        {
            // A removal carrying EXTRA_REPLACING is one half of an update, so it is skipped and
            // the remembered list survives for the change that follows.
            if (!replacing)
            {
                reported.remove(pkg);
                QtvFrameworkLauncher.onPackageRemoved(pkg);
            }
            return;
        }
        QtvFrameworkLauncher.AppInfo[] apps = QtvFrameworkLauncher.getApplicationsListForPackage(pkg);
        // Only a fresh install counts as an add; an update's add, or any other action, reports a
        // change with the previous list, which is null if none was remembered.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && !replacing)
            QtvFrameworkLauncher.onPackageAdded(pkg, apps);
        else
            QtvFrameworkLauncher.onPackageChanged(pkg, reported.get(pkg), apps, replacing);
        reported.put(pkg, apps);
    }
}
