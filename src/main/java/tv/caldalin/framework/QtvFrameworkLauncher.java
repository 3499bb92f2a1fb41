/*
 * Gives native code a bridge to the Android launcher and package services: it lists launchable
 * activities as AppInfo objects with labels and PNG icon bytes, resolves single activities, and
 * starts apps, settings screens and URI viewers. It also sends explicit intents to the PackageSync
 * service to check for, download, install or remove updates and to set manual handling. All
 * members share static state: init stores the context and, only once enableLauncher has set the
 * enabled flag, also caches the PackageManager and screen density and registers a receiver for
 * package added, changed and removed broadcasts. enableLauncher re-runs init when a context is
 * already stored, so either call order ends with the receiver registered. release unregisters the
 * receiver and clears the context.
 */
package tv.caldalin.framework;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.List;

/*package*/ class QtvFrameworkLauncher
{

    public static final String PACKAGESYNC_PKG = "tv.caldalin.packagesync";
    public static final String PACKAGESYNC_SERVICE = "tv.caldalin.packagesync.SyncService";
    public static final String ACTION_CHECK_FOR_UPDATES = "tv.caldalin.packagesync.CHECK_FOR_UPDATES";
    public static final String ACTION_DOWNLOAD_PACKAGE  = "tv.caldalin.packagesync.DOWNLOAD_PACKAGE";
    public static final String ACTION_INSTALL_PACKAGE   = "tv.caldalin.packagesync.INSTALL_PACKAGE";
    public static final String ACTION_SET_MANUAL_HANDLE = "tv.caldalin.packagesync.SET_MANUAL_HANDLE";
    public static final String ACTION_REMOVE_PACKAGE    = "tv.caldalin.packagesync.REMOVE_PACKAGE";
    public static final String EXTRA_PACKAGE = "tv.caldalin.packagesync.EXTRA_PACKAGE";
    public static final String EXTRA_ENABLE  = "tv.caldalin.packagesync.EXTRA_ENABLE";

    /**
     * Ids accepted by launchSetting; any other value starts nothing.
     */
    public static final int ACTION_SETTINGS = 0;
    public static final int ACTION_DISPLAY_SETTINGS = 1;
    public static final int ACTION_WIFI_SETTINGS = 2;

    /**
     * Helper class to hold information about an application.
     */
    public static class AppInfo
    {
        private String packageName;
        private String className;
        private String label;
        /**
         * PNG bytes from loadIconBytes; left null when the activity has no icon resource or the
         * resource can't be decoded.
         */
        private byte[] icon;

        public AppInfo(String packageName, String className)
        {
            this.packageName = packageName;
            this.className = className;
        }

        /**
         * Compares package and class names only. It is false when another or either of its names
         * is null, and also when this object's own names are null, since equals against null is
         * false.
         */
        public boolean isSameApp(AppInfo another)
        {
            return (another != null
                    && another.packageName != null
                    && another.className != null
                    && another.packageName.equals(packageName)
                    && another.className.equals(className));
        }

        public String getPackageName()
        {
            return packageName;
        }

        public String getClassName()
        {
            return className;
        }

        public String getLabel()
        {
            return label;
        }

        public void setLabel(String label)
        {
            this.label = label;
        }

        public byte[] getIcon()
        {
            return icon;
        }

        public void setIcon(byte[] icon)
        {
            this.icon = icon;
        }
    }

    /**
     * Most static methods dereference this, so they need init to have run with a non-null context
     * and release not yet called.
     */
    private static Context context;
    /**
     * Set only when init runs while enabled is true; the listing and resolving methods depend on
     * it.
     */
    private static PackageManager packageManager;
    private static PackageChangeReceiver receiver;
    /**
     * Passed as inScreenDensity when decoding icons; reset to 0 by release.
     */
    private static int screenDensity;
    /**
     * Decides whether init also sets up the package manager and receiver; once enableLauncher sets
     * it, it stays true, and release does not clear it.
     */
    private static boolean enabled = false;

    private static Intent createComponentIntent(String pkgName, String clsName)
    {
        // ACTION_MAIN with an explicit component, so resolveActivity and startActivity target
        // exactly that activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(pkgName, clsName);
        return intent;
    }

    private static AppInfo toAppInfo(ResolveInfo info)
    {
        AppInfo appInfo = new AppInfo(info.activityInfo.packageName, info.activityInfo.name);
        appInfo.setLabel(info.loadLabel(packageManager).toString());

        try
        {
            // The icon id belongs to the target package, so it must be decoded from that app's own
            // resources.
            Resources resources = packageManager.getResourcesForApplication(appInfo.getPackageName());

            //Load application icon in byte form
            int iconRes = info.activityInfo.getIconResource();
            // Zero means the activity declares no icon resource, so the icon stays null.
            if (iconRes > 0)
                appInfo.setIcon(loadIconBytes(resources, iconRes));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e("QtvFrameworkLauncher", "Can't load resources (package not found) for " + appInfo.getPackageName(), e);
        }

        return  appInfo;
    }

    /**
     * Clean up all allocated resources
     */
    static void release()
    {
        // The receiver is only registered when init ran while enabled, so unregistering is tied to
        // the same flag.
        if (enabled)
        {
            context.unregisterReceiver(receiver);
            receiver = null;

            screenDensity = 0;
            packageManager = null;
        }
        context = null;
    }

    /**
     * Initialize inner data structures. Application launcher is not enabled by default.
     * @param context Android application context
     */
    static void init(Context context)
    {
        // A null context leaves all state unchanged.
        if (context != null)
        {
            QtvFrameworkLauncher.context = context;
            if (enabled)
            {
                QtvFrameworkLauncher.packageManager = QtvFrameworkLauncher.context.getPackageManager();
                screenDensity = QtvFrameworkLauncher.context.getResources().getDisplayMetrics().densityDpi;

                QtvFrameworkLauncher.receiver = new PackageChangeReceiver();

                IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                // Package broadcasts carry a package: URI, so without this data scheme the filter
                // would match none of them.
                filter.addDataScheme("package");
                QtvFrameworkLauncher.context.registerReceiver(QtvFrameworkLauncher.receiver, filter);
            }
        }
    }

    private static byte[] loadIconBytes(Resources resources, int iconRes)
    {
        // load application icon in byte form
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScreenDensity = screenDensity;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, iconRes, options);

        byte[] data = null;
        // A bitmap that can't be decoded yields null rather than an empty array.
        if (bitmap != null)
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            data = stream.toByteArray();
        }

        return data;
    }

    /**
     * Asks PackageSync to remove this app's own package, named by EXTRA_PACKAGE.
     */
    public static void acceptRemovingPackage()
    {
        Intent intent = new Intent(ACTION_REMOVE_PACKAGE);
        // The explicit component sends the intent straight to the PackageSync service; every
        // PackageSync request here builds it the same way.
        intent.setComponent(new ComponentName(PACKAGESYNC_PKG, PACKAGESYNC_SERVICE));
        intent.putExtra(EXTRA_PACKAGE, context.getPackageName());
        context.startService(intent);
    }

    private static java.util.List queryLauncherActivities(String category, String pkg)
    {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(category);
        // A null pkg queries activities across all installed packages.
        if (pkg != null)
            intent.setPackage(pkg);

        return packageManager.queryIntentActivities(intent, 0);
    }

    private static boolean containsSameApp(QtvFrameworkLauncher.AppInfo appInfo, QtvFrameworkLauncher.AppInfo[] apps)
    {
        boolean rc = false;

        // Linear scan: a null appInfo or array gives false, and null entries are skipped.
        if (appInfo != null && apps != null)
        {
            for (AppInfo ai: apps)
            {
                if ((ai != null) && (ai.isSameApp(appInfo)))
                {
                    rc = true;
                    break;
                }
            }
        }

        return rc;
    }

    /**
     * Implemented in native code.
     */
    static native void onPackageAdded(String packageName, QtvFrameworkLauncher.AppInfo[] allApps);
    static native void onPackageChanged(String packageName, QtvFrameworkLauncher.AppInfo[] oldApps,
                                        QtvFrameworkLauncher.AppInfo[] newApps, boolean updateAvailable);
    static native void onPackageRemoved(String packageName);

    /**
     * Send PackageSync service intent to check for package (framework) updates.
     */
    public static void checkForPackageUpdates()
    {
        // Carries no EXTRA_PACKAGE, unlike the other PackageSync requests.
        Intent intent = new Intent(ACTION_CHECK_FOR_UPDATES);
        intent.setComponent(new ComponentName(PACKAGESYNC_PKG, PACKAGESYNC_SERVICE));
        context.startService(intent);
    }

    /**
     * Send PackageSync service intent to start package download.
     */
    public static void downloadPackageUpdate()
    {
        Intent intent = new Intent(ACTION_DOWNLOAD_PACKAGE);
        intent.setComponent(new ComponentName(PACKAGESYNC_PKG, PACKAGESYNC_SERVICE));
        intent.putExtra(EXTRA_PACKAGE, context.getPackageName());
        context.startService(intent);
    }

    /**
     * Enable application launcher.
     */
    public static void enableLauncher()
    {
        QtvFrameworkLauncher.enabled = true;
        // If init already ran while disabled, it runs again now to set up the package manager,
        // density and receiver; otherwise the next init call does it.
        if (context != null) {
            Log.i("QtvFrameworkLauncher", "Initialize Launcher one more time");
            init(context);
        }
    }

    /**
     * Return application icon for package name and activity name.
     * @param packageName Package name
     * @param activityName Activity name
     * @return Icon's data buffer
     */
    public static byte[] getApplicationIcon(String packageName, String activityName)
    {
        byte[] icon = null;

        try
        {
            // Throws NameNotFoundException for an unknown package, which is logged, and null is
            // returned.
            Resources resources = packageManager.getResourcesForApplication(packageName);
            Intent intent = createComponentIntent(packageName, activityName);
            ResolveInfo info = packageManager.resolveActivity(intent, 0);
            // An activity that can't be resolved is treated as having no icon resource.
            int iconRes = info != null ? info.activityInfo.getIconResource() : 0;
            if (iconRes > 0)
                icon = loadIconBytes(resources, iconRes);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e("QtvFrameworkLauncher", "Can't get app info (and icon) for " + packageName, e);
        }

        return icon;
    }

    /**
     * Return info object for application specified by package name and activity name.
     * @param packageName Package name
     * @param activityName Activity name
     * @return Info object
     */
    public static AppInfo getApplicationInfo(String packageName, String activityName)
    {
        AppInfo appInfo = null;
        Intent intent = createComponentIntent(packageName, activityName);
        // Null when no such activity exists, and then null is returned.
        ResolveInfo info = packageManager.resolveActivity(intent, 0);

        if (info != null)
            appInfo = toAppInfo(info);

        return appInfo;
    }

    /**
     * Return info objects for all applications that can be launched from home (launcher) screen.
     * @return Info objects array
     */
    public static AppInfo[] getApplicationsList()
    {
        // A null package means all packages.
        return getApplicationsListForPackage(null);
    }

    public static AppInfo[] getApplicationsListForPackage(String packageName)
    {
        java.util.List<ResolveInfo> resolveInfoList = null;
        AppInfo[] appList = null;

        // Before init has run with the launcher enabled, the manager is null and the method
        // returns null.
        if (packageManager != null && context != null)
        {
            boolean isGoogleTv = QtvFrameworkStb.isGoogleTv();

            // On Google TV the leanback category is queried first.
            String launchCategory = isGoogleTv ? Intent.CATEGORY_LEANBACK_LAUNCHER : Intent.CATEGORY_LAUNCHER;
            resolveInfoList = queryLauncherActivities(launchCategory, packageName);

            if (isGoogleTv)
            {
                if (resolveInfoList != null && !resolveInfoList.isEmpty())
                {
                    // Google TV: init application list with leanback apps
                    if (packageName == null)
                    {
                        // Obtain packages for all returned leanback apps
                        HashSet<String> pkg_set = new HashSet<String>();
                        for (ResolveInfo resolveInfo : resolveInfoList)
                            pkg_set.add(resolveInfo.activityInfo.packageName);

                        // Find all standard activities
                        java.util.List<ResolveInfo> standardActivities = queryLauncherActivities(Intent.CATEGORY_LAUNCHER, null);
                        if (standardActivities != null)
                        {
                            // Add standard activities with unique packages
                            for (ResolveInfo resolveInfo : standardActivities)
                            {
                                // Example: leanback apps in packages A and B plus standard
                                // activities A.Main and C.Main add only C.Main. Each package keeps
                                // its leanback entry, and packages without one still appear.
                                if (!pkg_set.contains(resolveInfo.activityInfo.packageName))
                                    resolveInfoList.add(resolveInfo);
                            }
                        }
                    }
                }
                else
                {
                    // Instead add standard applications
                    resolveInfoList = queryLauncherActivities(Intent.CATEGORY_LAUNCHER, packageName);
                }
            }

            if (resolveInfoList != null && !resolveInfoList.isEmpty())
            {
                // Loading all apps to our own apps list
                Log.i("QtvFrameworkLauncher", "Load " + Integer.toString(resolveInfoList.size()) + " packages...");
                // Sized to the full list, so index i in appList matches index i in
                // resolveInfoList, and skipped entries leave null slots.
                appList = new AppInfo[resolveInfoList.size()];

                for (int i = 0; i < resolveInfoList.size(); i++)
                {
                    ResolveInfo resolveInfo = resolveInfoList.get(i);
                    // Matches an activity whose class equals this context's runtime class within
                    // this app's package.
                    if (resolveInfo.activityInfo.packageName.equals(context.getApplicationInfo().packageName)
                            && resolveInfo.activityInfo.name.equals(context.getClass().getName()))
                    {
                        continue;    // Skip our own activity.
                    }
                    if (resolveInfo != null)
                        appList[i] = toAppInfo(resolveInfo);
                }

            }
            else
            {
                Log.e("QtvFrameworkLauncher", "Can't obtain applications list");
            }
        }

        return appList;
    }

    /**
     * Return default launcher icon.
     * @return Icon's data buffer
     */
    public static byte[] getDefaultApplicationIcon()
    {
        // Uses the platform default app icon from the framework resources; it needs only context,
        // not the enabled launcher.
        return loadIconBytes(context.getResources(), android.R.mipmap.sym_def_app_icon);
    }

    /**
     * Send PackageSync service intent to install previously downloaded package.
     */
    public static void installPackageUpdate()
    {
        Intent intent = new Intent(ACTION_INSTALL_PACKAGE);
        intent.setComponent(new ComponentName(PACKAGESYNC_PKG, PACKAGESYNC_SERVICE));
        intent.putExtra(EXTRA_PACKAGE, context.getPackageName());
        context.startService(intent);
    }

    public static void launchAppDetailsSetting(String pkg)
    {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, null);
        // The details screen identifies the app from a package: URI.
        intent.setData(Uri.parse("package:" + pkg));
        context.startActivity(intent);
    }

    /**
     * Launch application.
     * @param packageName Package name
     * @param activityName Activity name
     */
    public static void launchApplication(String packageName, String activityName)
    {
        Intent intent = createComponentIntent(packageName, activityName);
        context.startActivity(intent);
    }

    public static void launchSetting(int id)
    {
        String action = null;
        switch (id)
        {
            case ACTION_SETTINGS:
                action = Settings.ACTION_SETTINGS;
                break;

            case ACTION_DISPLAY_SETTINGS:
                action = Settings.ACTION_DISPLAY_SETTINGS;
                break;

            case ACTION_WIFI_SETTINGS:
                action = Settings.ACTION_WIFI_SETTINGS;
                break;
        }
        // Unknown ids leave action null, so nothing is started.
        if (action != null)
        {
            Intent intent = new Intent(action, null);
            context.startActivity(intent);
        }
    }

    /**
     * Send PackageSync service intent to set manual package handling flag.
     * @param enable State of manual package handling flag
     */
    public static void setPackageUpdateManualHandling(boolean enable)
    {
        Intent intent = new Intent(ACTION_SET_MANUAL_HANDLE);
        intent.setComponent(new ComponentName(PACKAGESYNC_PKG, PACKAGESYNC_SERVICE));
        intent.putExtra(EXTRA_ENABLE, enable);
        intent.putExtra(EXTRA_PACKAGE, context.getPackageName());
        context.startService(intent);
    }

    /**
     * View URI using implicit activity launch.
     * @param uri URI to open
     * @param pkg Optional target package name
     * @param mimeType Optional MIME type
     * @return true if a suitable activity was started
     */
    public static boolean viewUri(String uri, String pkg, String mimeType)
    {
        boolean rc = false;

        // Returns false without building an intent.
        if (uri == null)
        {
            Log.e("QtvFrameworkLauncher", "viewUri: uri is null");
            return rc;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        if (pkg != null)
            intent.setPackage(pkg);
        if (mimeType != null)
            intent.setDataAndType(intent.getData(), mimeType);

        // Checked first so startActivity is never called without a matching activity, which would
        // throw ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null)
        {
            context.startActivity(intent);
            rc = true;
        }
        else
        {
            Log.w("QtvFrameworkLauncher", "viewUri: Can't found suitable app for uri " + uri +
                    (pkg == null ? "" : " package " + pkg) +
                    (mimeType == null ? "" : " type " + mimeType));
        }

        return rc;
    }
}
