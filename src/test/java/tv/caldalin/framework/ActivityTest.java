/*
 * Robolectric tests for QtvFrameworkActivity and the static QtvFrameworkLauncher calls. Each test
 * drives the activity with framework events, such as permission results, broadcasts, intents,
 * surface callbacks and package changes. It then checks what reached the native layer through the
 * "QtvNative" log entries. Helpers add fake activities to the shadow package manager and drain the
 * main looper after broadcasts, so assertions see results that have already been delivered.
 */
package tv.caldalin.framework;

import static android.Manifest.permission.*;
import static android.content.Intent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tv.caldalin.framework.PackageSyncReceiver.*;
import static tv.caldalin.framework.QtvFrameworkLauncher.*;

import android.app.Application;
import android.content.*;
import android.graphics.Rect;
import android.net.Uri;
import android.view.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.QtLayout;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import tv.caldalin.platform.*;
import tv.caldalin.smlexoplayer.PlayRequest;
import tv.caldalin.smlframework.PlatformSettingsService;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowPackageManager packages = shadowOf(app.getPackageManager());

    /**
     * Native calls from the "QtvNative" log minus the first one, logged at start-up, so expected
     * lists hold only what the test itself triggers.
     */
    static List<String> natives() {
        return ShadowLog.getLogsForTag("QtvNative").stream().map(i -> i.msg).skip(1).toList();
    }

    static ActivityController<QtvFrameworkActivity> start() {
        return Robolectric.buildActivity(QtvFrameworkActivity.class).setup();
    }

    /**
     * Adds cls to the package named by its text before the last dot, e.g. "com.ex.Main" goes to
     * "com.ex". CATEGORY_DEFAULT gives an http ACTION_VIEW filter, like a browser; any other
     * category gives an ACTION_MAIN filter with that category.
     */
    void install(String cls, String category) {
        var component = new ComponentName(cls.substring(0, cls.lastIndexOf('.')), cls);
        packages.addActivityIfNotPresent(component).icon = android.R.mipmap.sym_def_app_icon;
        boolean view = category.equals(CATEGORY_DEFAULT);
        var filter = new IntentFilter(view ? ACTION_VIEW : ACTION_MAIN);
        filter.addCategory(category);
        if (view) filter.addDataScheme("http");
        packages.addIntentFilterForActivity(component, filter);
    }

    static List<String> names(AppInfo[] apps) {
        return Arrays.stream(apps).filter(Objects::nonNull).map(AppInfo::getClassName).toList();
    }

    /**
     * A sent broadcast is only delivered when the main looper runs, so the looper is drained
     * before returning.
     */
    void send(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /**
     * E.g. sync("DOWNLOADED", "x") gives action tv.caldalin.packagesync.PACKAGE_DOWNLOADED with
     * "x" in EXTRA_PACKAGE.
     */
    static Intent sync(String action, String pkg) {
        return new Intent("tv.caldalin.packagesync.PACKAGE_" + action).putExtra(EXTRA_PACKAGE, pkg);
    }

    static void assertLaidOut(QtvFrameworkActivity a, int strategy, int width, int height, int x, int y) {
        a.playerProxy.setAspectRatio(strategy);
        var params = (QtLayout.LayoutParams) a.playerSurface.getLayoutParams();
        assertEquals(List.of(width, height, x, y), List.of(params.width, params.height, params.x, params.y));
    }

    /**
     * Permissions are addressed by index: the requested list shows index 0 as
     * READ_EXTERNAL_STORAGE and 1 as WRITE_EXTERNAL_STORAGE, and index 9 is ignored.
     */
    @Test
    public void permissionsByIndex() {
        var a = start().get();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Only WRITE is granted, so index 0 (READ) still needs a request, index 1 does not, and
        // the unknown index 9 reports false.
        assertArrayEquals(new boolean[] { true, false, false }, a.needRequestPermissions(new int[] { 0, 1, 9 }));
        a.requestPermissions(new int[] { 0, 9, 1 }, 3);
        assertArrayEquals(new String[] { READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE }, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // Results are mapped back to indices: WRITE granted becomes 1 and true, READ denied (-1)
        // becomes 0 and false, and the unknown "x" is dropped, giving [1, 0] and [true, false].
        a.onRequestPermissionsResult(3, new String[] { WRITE_EXTERNAL_STORAGE, "x", READ_EXTERNAL_STORAGE }, new int[] { 0, 0, -1 });
        // A result with no grant entries forwards nothing to the native layer.
        a.onRequestPermissionsResult(4, new String[] { READ_EXTERNAL_STORAGE }, new int[0]);
        assertEquals(List.of("onRequestPermissionsResult(3, [1, 0], [true, false])"), natives());
    }

    /**
     * The collector is set before start so the activity's handler passes exceptions on to it; one
     * exception must log enterEmergencyMode and still be caught exactly once.
     */
    @Test
    public void systemEvents() {
        var previous = Thread.getDefaultUncaughtExceptionHandler();
        var caught = new ArrayList<Throwable>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> caught.add(e));
        var controller = start();
        send(new Intent(ACTION_TIMEZONE_CHANGED));
        controller.newIntent(new Intent(ACTION_MAIN).addCategory(CATEGORY_HOME));
        controller.newIntent(new Intent(ACTION_VIEW));
        controller.get().onTrimMemory(15);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException());
        Thread.setDefaultUncaughtExceptionHandler(previous);
        assertEquals(List.of("onDateTimeChanged()", "onHomePressed()", "onTrimMemoryRequest(15)", "enterEmergencyMode(" + app + ")"), natives());
        assertEquals(1, caught.size());
    }

    /**
     * On a plain device passthrough is allowed and nothing stays bound; on sml5041 the activity
     * binds PlatformSettingsService, refuses passthrough and ties deinterlacing to the video
     * surface.
     */
    @Test
    public void sml5041SettingsAndDestroy() throws Exception {
        var plain = start();
        assertTrue(plain.get().isAudioPassThroughAllowed());
        plain.destroy();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        ShadowBuild.setDevice("sml5041");
        var service = new PlatformSettingsService().onBind(null);
        // The bind resolves to a real PlatformSettingsService binder, and settings is a client on
        // that same binder, so it reads back what the activity writes.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName.unflattenFromString("tv.caldalin.smlframework/.PlatformSettingsService"), service);
        var settings = PlaybackSettingsStub.asInterface(service);
        var controller = start();
        var a = controller.get();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertFalse(a.isAudioPassThroughAllowed());
        a.playerProxy.internalStart(new QtvPlayerProxy.PlayArgs("http://127.0.0.1:9/a.mpd"));
        // The PlayRequest built for the player carries the passthrough refusal too.
        assertFalse(ReflectionHelpers.<PlayRequest>getField(a.playerProxy.player, "request").audioPassThrough);

        var holder = a.playerSurface.getHolder();
        a.surfaceCreated(holder);
        assertTrue(settings.getDeinterlace());
        a.surfaceDestroyed(holder);
        assertFalse(settings.getDeinterlace());
        // Drops the settings connection so surfaceCreated has nothing to write to; the next
        // onServiceConnected then turns deinterlacing on for the surface that already exists.
        a.playbackSettings = null;
        a.surfaceCreated(holder);
        new PlatformServiceConnection(a).onServiceConnected(null, service);
        assertTrue(settings.getDeinterlace());
        // Destroy switches deinterlacing off, unbinds the one connection, unregisters every
        // receiver and tells the native side.
        controller.destroy();
        assertFalse(settings.getDeinterlace());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        assertTrue(natives().containsAll(List.of("deinitializeApp()", "onPlayerDestroy()")));
    }

    /**
     * A known video size hides the shutter (id 65533). A state change with true puts the player
     * surface back at index 0 of the layout and keeps the screen on; one with false undoes that
     * and shows the shutter again.
     */
    @Test
    public void videoOutputAndAspectRatios() {
        var a = start().get();
        View shutter = a.findViewById(65533);
        var layout = (QtLayout) shutter.getParent();
        a.playerProxy.onVideoSizeChanged(200, 100, 0, 1f);
        assertEquals(View.GONE, shutter.getVisibility());
        layout.moveChild(shutter, 0);
        a.playerProxy.onStateChanged(true, 4);
        assertSame(a.playerSurface, layout.getChildAt(0));
        assertTrue(a.playerSurface.getKeepScreenOn());
        a.playerProxy.onStateChanged(false, 5);
        assertFalse(a.playerSurface.getKeepScreenOn());
        assertEquals(View.VISIBLE, shutter.getVisibility());

        // With a 2:1 video, strategy 3 fits the 320 width as 320x160 centred at y 127, so the
        // layout is 127*2+160 = 414 tall. Strategy 2 fills that height as 828x414, centred at x
        // (320-828)/2 = -254.
        assertLaidOut(a, 3, 320, 160, 0, 127);
        assertLaidOut(a, 2, 828, 414, -254, 0);
        // Inside the 400x300 output rect at 100,50, strategy 2 gives 400x200 at y 50+(300-200)/2 =
        // 100, and strategy 1 covers the whole rect.
        a.playerProxy.setOutputRect(new Rect(100, 50, 500, 350));
        assertLaidOut(a, 2, 400, 200, 100, 100);
        assertLaidOut(a, 1, 400, 300, 100, 50);
    }

    /**
     * When disabled, the launcher lists nothing but viewUri still works; when enabled, only
     * launcher-category apps are listed.
     */
    @Test
    public void launcherListsStartsAndFollows() {
        install("com.ex.Main", CATEGORY_LAUNCHER);
        install("com.web.Browser", CATEGORY_DEFAULT);
        ReflectionHelpers.setStaticField(QtvFrameworkLauncher.class, "enabled", false);
        var controller = start();
        assertNull(getApplicationsList());
        assertTrue(viewUri("http://x/", null, null));
        enableLauncher();
        assertEquals(List.of("com.ex.Main"), names(getApplicationsList()));
        assertEquals("com.ex.Main", getApplicationInfo("com.ex", "com.ex.Main").getLabel());
        for (byte[] icon : List.of(getApplicationIcon("com.ex", "com.ex.Main"), getDefaultApplicationIcon()))
            assertEquals("PNG", new String(icon, 1, 3));
        assertNull(getApplicationIcon("com.ex", "com.ex.Gone"));

        launchApplication("com.ex", "com.ex.Main");
        // Four setting ids yield three settings screens in the list below, so one of them starts
        // nothing.
        for (int id = 0; id < 4; id++) launchSetting(id);
        launchAppDetailsSetting("com.ex");
        assertTrue(viewUri("http://x/", null, null));
        assertFalse(viewUri("ftp://x/", null, null) || viewUri(null, null, null));
        var player = IntentFilter.create(ACTION_VIEW, "video/*");
        player.addCategory(CATEGORY_DEFAULT);
        player.addDataScheme("http");
        packages.addIntentFilterForActivity(new ComponentName("com.web", "com.web.Browser"), player);
        assertTrue(viewUri("http://x/v.mp4", "com.web", "video/mp4"));
        assertEquals("video/mp4", shadowOf(app).peekNextStartedActivity().getType());
        List<String> started = new ArrayList<>();
        // getNextStartedActivity hands intents back newest first, as the peek at the video/mp4 one
        // shows, so inserting at 0 restores call order. For example,
        // android.settings.WIFI_SETTINGS becomes "WIFI_SETTINGS null".
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            started.add(0, i.getAction().replaceAll(".*\\.", "") + " " + (i.getComponent() != null ? i.getComponent().getShortClassName() : i.getData()));
        assertEquals(List.of("VIEW http://x/", "MAIN .Main", "SETTINGS null", "DISPLAY_SETTINGS null", "WIFI_SETTINGS null",
                "APPLICATION_DETAILS_SETTINGS package:com.ex", "VIEW http://x/", "VIEW http://x/v.mp4"), started);

        Intent added = new Intent(ACTION_PACKAGE_ADDED, Uri.parse("package:com.ex"));
        Intent removed = new Intent(ACTION_PACKAGE_REMOVED, added.getData());
        send(added);
        install("com.ex.Second", CATEGORY_LAUNCHER);
        // A removal marked as replacing reports nothing; the replacing add that follows reports
        // one onPackageChanged with the old and new activity lists.
        send(new Intent(removed).putExtra(EXTRA_REPLACING, true));
        send(new Intent(added).putExtra(EXTRA_REPLACING, true));
        send(removed);
        controller.destroy();
        send(added);
        // The regex shortens each AppInfo{...className=X...} to X so the lists compare by class
        // name.
        assertEquals(List.of("onPackageAdded(com.ex, [com.ex.Main])", "onPackageChanged(com.ex, [com.ex.Main], [com.ex.Main, com.ex.Second], true)",
                "onPackageRemoved(com.ex)"), natives().stream().filter(m -> m.startsWith("onPackage"))
                .map(m -> m.replaceAll("AppInfo\\{[^}]*className=([\\w.]+)[^}]*}", "$1")).toList());
    }

    /**
     * Update requests about this app start the package sync service, and only status broadcasts
     * naming this app's package reach the native layer.
     */
    @Test
    public void packageSyncAboutThisApp() {
        start();
        checkForPackageUpdates();
        downloadPackageUpdate();
        installPackageUpdate();
        setPackageUpdateManualHandling(true);
        acceptRemovingPackage();
        // substring(24) strips the "tv.caldalin.packagesync." prefix, and the own package name is
        // shown as "self"; the update check carries no package.
        assertEquals(List.of("CHECK_FOR_UPDATES null", "DOWNLOAD_PACKAGE self", "INSTALL_PACKAGE self", "SET_MANUAL_HANDLE self true", "REMOVE_PACKAGE self"),
                shadowOf(app).getAllStartedServices().stream().filter(i -> i.getComponent().getClassName().equals(PACKAGESYNC_SERVICE))
                .map(i -> (i.getAction().substring(24) + " " + i.getStringExtra(EXTRA_PACKAGE)).replace(app.getPackageName(), "self")
                        + (i.hasExtra(EXTRA_ENABLE) ? " " + i.getBooleanExtra(EXTRA_ENABLE, false) : "")).toList());

        // The four broadcasts for package "x" are ignored; the same ones for this app produce the
        // four self-update calls, e.g. progress 40 with 400 of 1000 bytes.
        for (String pkg : List.of("x", app.getPackageName())) {
            send(sync("PROCESSING", pkg).putExtra(EXTRA_PROGRESS, 40).putExtra(EXTRA_BYTES_DOWNLOADED, 400L).putExtra(EXTRA_BYTES_TOTAL, 1000L));
            send(sync("TO_INSTALL", pkg).putExtra(EXTRA_SIZE, 1000L));
            send(sync("DOWNLOADED", pkg));
            send(sync("TO_REMOVE", pkg));
        }
        assertEquals(List.of("onPackageSyncSelfUpdate(40, 400, 1000)", "onPackageSyncSelfUpdateAvailable(1000)",
                "onPackageSyncSelfUpdateDownloaded()", "onPackageSyncSelfToBeRemoved()"), natives());
    }

    /**
     * With the leanback feature, a package that offers a leanback entry is listed once by that
     * entry, so com.tv.Phone is left out while com.std.Main stays. The feature is set after
     * enableLauncher and still applies.
     */
    @Test
    public void googleTvLeanbackFirstNeverThisActivity() {
        install("com.tv.Leanback", CATEGORY_LEANBACK_LAUNCHER);
        install("com.tv.Phone", CATEGORY_LAUNCHER);
        install("com.std.Main", CATEGORY_LAUNCHER);
        start();
        enableLauncher();
        packages.setSystemFeature("android.software.leanback", true);
        assertEquals(List.of("com.tv.Leanback", "com.std.Main"), names(getApplicationsList()));
    }
}
