/*
 * Relays package-sync broadcasts about this application's own package to the activity, picking the
 * self-update callback by the broadcast's action.
 */
package tv.caldalin.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PackageSyncReceiver extends BroadcastReceiver
{
    /**
     * Extra keys read from the sync broadcasts; any missing extra is read as 0.
     */
    static final String EXTRA_PROGRESS = "tv.caldalin.packagesync.EXTRA_PROGRESS";
    static final String EXTRA_BYTES_DOWNLOADED = "tv.caldalin.packagesync.EXTRA_BYTES_DOWNLOADED";
    static final String EXTRA_BYTES_TOTAL = "tv.caldalin.packagesync.EXTRA_BYTES_TOTAL";
    static final String EXTRA_SIZE = "tv.caldalin.packagesync.EXTRA_SIZE";

    final QtvFrameworkActivity m;

    PackageSyncReceiver(QtvFrameworkActivity activity)
    {
        m = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Broadcasts for other packages are ignored, and so are broadcasts without EXTRA_PACKAGE,
        // because a null extra never equals the package name.
        if (!m.getPackageName().equals(intent.getStringExtra(QtvFrameworkLauncher.EXTRA_PACKAGE)))
            return;
        // Actions not listed here fall through the switch and do nothing.
        switch (intent.getAction())
        {
            case "tv.caldalin.packagesync.PACKAGE_PROCESSING":
                // For example, a broadcast carrying only EXTRA_PROGRESS 40 reports 40, 0 and 0.
                m.onPackageSyncSelfUpdate(intent.getIntExtra(EXTRA_PROGRESS, 0),
                        intent.getLongExtra(EXTRA_BYTES_DOWNLOADED, 0), intent.getLongExtra(EXTRA_BYTES_TOTAL, 0));
                break;
            case "tv.caldalin.packagesync.PACKAGE_TO_INSTALL":
                m.onPackageSyncSelfUpdateAvailable(intent.getLongExtra(EXTRA_SIZE, 0));
                break;
            case "tv.caldalin.packagesync.PACKAGE_DOWNLOADED":
                m.onPackageSyncSelfUpdateDownloaded();
                break;
            case "tv.caldalin.packagesync.PACKAGE_TO_REMOVE":
                m.onPackageSyncSelfToBeRemoved();
                break;
        }
    }
}
