/*
 * Runs a Qt activity that places a native video SurfaceView and a black "shutter" surface into the
 * Qt layout. It starts the native app with an external files directory and a QtvPlayerProxy, and
 * relays runtime permission requests between native code and Android. Native code refers to
 * permissions by their index in a fixed table. While a PlaybackSettings object is present, it
 * records the global deinterlace value when the player surface appears, forces it on, and restores
 * the recorded value when the surface goes away or the activity is destroyed. It also sizes the
 * player surface to a video aspect ratio and forwards home presses, memory trims, date/time
 * changes and package-sync events to native code.
 */
package tv.caldalin.framework;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.qtproject.qt5.android.QtActivityDelegate;
import org.qtproject.qt5.android.QtLayout;
import org.qtproject.qt5.android.bindings.QtActivity;
import org.qtproject.qt5.android.bindings.QtApplication;

import tv.caldalin.platform.PlaybackSettings;

public class QtvFrameworkActivity extends QtActivity implements SurfaceHolder.Callback, VideoOutputHost {
  final static private String TAG = "QtvFrameworkActivity";
  /**
   * Package-visible; surfaceCreated and surfaceDestroyed compare incoming holders against this
   * view's holder, so it must exist before those callbacks run.
   */
  SurfaceView playerSurface = null;
  private SurfaceView shutterSurface = null;

  QtvPlayerProxy playerProxy;
  /**
   * No assignment appears in this class, and every use checks for null, so deinterlace and audio
   * mode calls do nothing until something else sets it.
   */
  PlaybackSettings playbackSettings;
  /**
   * True only between creation of the player surface (with a proxy present) and its destruction.
   */
  boolean surfaceReady;

  private ServiceConnection platformConnection;
  private BroadcastReceiver dateTimeReceiver = null;
  private BroadcastReceiver packageSyncReceiver = null;

  /**
   * Meaningful only while deinterlaceStored is true; it holds the value that was active before
   * deinterlace was forced on.
   */
  private boolean savedDeinterlace;
  private boolean deinterlaceStored;

  /**
   * The array position is the permission index exchanged with native code, so reordering entries
   * changes what each index means there (0 is read, 1 is write).
   */
  private static final String[] PERMISSIONS =
      { Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE };

  private native void onHomePressed();
  private native void onTrimMemoryRequest(int level);
  private native void initializeApp(String workDirectory, QtvPlayerProxy playerProxy);
  private native void deinitializeApp();
  private native void onRequestPermissionsResult(int requestType, int[] permissionIndexes, boolean[] granted);
  final native void onDateTimeChanged();
  final native void onPackageSyncSelfUpdate(int progress, long bytesDownloaded, long bytesTotal);
  final native void onPackageSyncSelfUpdateAvailable(long size);
  final native void onPackageSyncSelfUpdateDownloaded();
  final native void onPackageSyncSelfToBeRemoved();

  @Override
  public void onTrimMemory(int level) { onTrimMemoryRequest(level); }

  /**
   * Gives -1 for any permission not in the table, which lets result handling skip permissions this
   * class did not ask for.
   */
  private int getPermissionIndex(String permission) {
    for (int index = 0; index < PERMISSIONS.length; ++index) {
      if (PERMISSIONS[index].equals(permission)) {
        return index;
      }
    }
    return -1;
  }

  private int[] toIntArray(List<Integer> valueList) {
    int[] valueArray = new int[valueList.size()];
    for (int i = 0; i < valueArray.length; ++i) {
      valueArray[i] = valueList.get(i);
    }
    return valueArray;
  }

  private boolean[] toBooleanArray(List<Boolean> valueList) {
    boolean[] valueArray = new boolean[valueList.size()];
    for (int i = 0; i < valueArray.length; ++i) {
      valueArray[i] = valueList.get(i);
    }
    return valueArray;
  }

  /**
   * Out-of-range indexes such as -1 or 2 map to null, and callers treat null as "skip".
   */
  private String getPermissionName(int permissionIndex) {
    return permissionIndex >= 0 && permissionIndex < PERMISSIONS.length ?
        PERMISSIONS[permissionIndex] : null;
  }

  @TargetApi(Build.VERSION_CODES.M)
  private boolean isPermissionMissing(String name) {
    return checkSelfPermission(name) != PackageManager.PERMISSION_GRANTED;
  }

  @TargetApi(Build.VERSION_CODES.M)
  private void requestSystemPermissions(String[] permissions, int requestType) {
    requestPermissions(permissions, requestType);
  }

  /**
   * Below API 23 permissions are fixed at install time, so this reports false; it also reports
   * false for an unknown index.
   */
  public boolean needRequestPermission(int permissionIndex) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      final String permission = getPermissionName(permissionIndex);
      return permission != null ? isPermissionMissing(permission): false;
    } else {
      return false;
    }
  }

  public void requestPermission(int permissionIndex, int requestType) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      final String permission = getPermissionName(permissionIndex);
      if (permission != null) {
        requestPermissions(new String[] { permission }, requestType);
      }
    }
  }

  /**
   * Null in gives null out; otherwise each flag lines up with the index at the same position.
   */
  public boolean[] needRequestPermissions(int[] permissionIndexes) {
    if (permissionIndexes == null) {
      return null;
    } else {
      final boolean[] result = new boolean[permissionIndexes.length];
      for (int i = 0; i < permissionIndexes.length; ++i) {
        result[i] = needRequestPermission(permissionIndexes[i]);
      }
      return result;
    }
  }

  /**
   * Unknown indexes are dropped silently; if every index is unknown, an empty array is still
   * passed to the system request.
   */
  public void requestPermissions(int[] permissionIndexes, int requestType) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionIndexes != null) {
      final List<String> permissions = new ArrayList<>();
      for (final int permissionIndex : permissionIndexes) {
        final String permission = getPermissionName(permissionIndex);
        if (permission != null) {
          permissions.add(permission);
        }
      }
      requestSystemPermissions(permissions.toArray(new String[permissions.size()]), requestType);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestType,
                                         String[] permissions,
                                         int[] grantResults) {
    // When the lengths differ, native code gets no callback for this requestType.
    if (permissions.length != grantResults.length) {
      Log.w(TAG, "permissions request result is corrupted!");
    } else {
      final List<Integer> permissionIndexes = new ArrayList<>();
      final List<Boolean> permissionGranted = new ArrayList<>();

      // Only known permissions are added, and both lists grow together, so position i in each
      // refers to the same permission. Example: [WRITE, CAMERA] with [granted, denied] yields
      // indexes [1] and granted [true].
      for (int i = 0; i < permissions.length; ++i) {
        final int index = getPermissionIndex(permissions[i]);
        if (index != -1) {
          permissionIndexes.add(index);
          permissionGranted.add(grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
      }

      onRequestPermissionsResult(requestType, toIntArray(permissionIndexes),
          toBooleanArray(permissionGranted));
    }
  }

  /**
   * The app-specific external directory is used only when storage is mounted, including read-only;
   * otherwise native code receives null.
   */
  private void initializeAppWithStorage() {
    // get external storage directory
    String extStorage = null;
    final String extStorageState = Environment.getExternalStorageState();
    if ( Environment.MEDIA_MOUNTED.equals(extStorageState) ||
        Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState) ) {
      extStorage = getExternalFilesDir(null).getAbsolutePath();
    }
    Log.i(TAG, "Initialize App with directory " + (extStorage != null ? extStorage : "(null)" )  );

    initializeApp(extStorage, playerProxy);
  }

  /**
   * Paints the whole surface black once, which is the shutter's only content.
   */
  private void clearSurface(SurfaceHolder holder) {
    Surface surface = holder.getSurface();
    Canvas canvas = surface.lockCanvas(null);
    canvas.drawColor(Color.BLACK);
    surface.unlockCanvasAndPost(canvas);
  }

  @Override
  public void onNewIntent(Intent intent) {
    // An intent with the HOME category reaching the running activity is treated as a home key
    // press by native code.
    if (intent != null && intent.hasCategory(Intent.CATEGORY_HOME)) {
      onHomePressed();
    }
  }

  private void setGlobalDeinterlace(boolean on) {
    if (playbackSettings != null) {
      try {
        playbackSettings.setDeinterlace(on);
      } catch (Exception ex) {
        Log.e(TAG, "cannot set global deinterlace status", ex);
      }
    }
  }

  /**
   * Reports false both when no settings object is present and when reading it fails.
   */
  private boolean getGlobalDeinterlace() {
    boolean on = false;
    if (playbackSettings != null) {
      try {
        on = playbackSettings.getDeinterlace();
      } catch (Exception ex) {
        Log.e(TAG, "cannot get global deinterlace status", ex);
      }
    }
    return on;
  }

  final void initPlayer(boolean deinterlace) { setGlobalDeinterlace(deinterlace); }

  /**
   * Records only the first value until deinterlaceStored is cleared, so a later call cannot
   * overwrite the original with the forced value. Example: original false; surfaceCreated saves
   * false and sets true; a second save is a no-op; restore sets false.
   */
  final void saveDeinterlaceState() {
    if (!deinterlaceStored && playbackSettings != null) {
      deinterlaceStored = true;
      savedDeinterlace = getGlobalDeinterlace();
    }
  }

  private void restoreDeinterlaceState() {
    if (deinterlaceStored) {
      setGlobalDeinterlace(savedDeinterlace);
    }
  }

  private void bindPlatformService() {
    // The service is bound only on these device names; elsewhere platformConnection stays null,
    // and onDestroy then skips both restore and unbind.
    if ("sml5041w".equals(Build.DEVICE) || "sml5041".equals(Build.DEVICE)
        || "sml5041w1g".equals(Build.DEVICE)) {
      platformConnection = new PlatformServiceConnection(this);
      Intent intent = new Intent();
      intent.setComponent(new ComponentName("tv.caldalin.smlframework",
          "tv.caldalin.smlframework.PlatformSettingsService"));
      bindService(intent, platformConnection,
          Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
    }
  }

  final Rect getPlayerRect() {
    return new Rect(playerSurface.getLeft(), playerSurface.getTop(),
                    playerSurface.getRight(), playerSurface.getBottom());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    ((QtvApplication)getApplication()).initialize();

    super.onCreate(savedInstanceState);
    QtActivityDelegate delegate = (QtActivityDelegate) QtApplication.m_delegateObject;

    playerSurface = new SurfaceView(this);
    // View id 65535 identifies the player surface again in bringSurfaceToBack.
    delegate.insertNativeView(65535, playerSurface, 0, 0, -1, -1);

    // The shutter is created under id 65533 and fetched back by that same id.
    delegate.createSurface(65533, false, 0, 0, -1, -1, 0x20);
    shutterSurface = findViewById(65533);

    // Both surfaces share this activity as callback; the surface methods tell them apart by
    // holder.
    playerSurface.getHolder().addCallback(this);
    shutterSurface.getHolder().addCallback(this);

    bindPlatformService();

    // playerProxy is passed to the native initializeApp()
    playerProxy = new QtvPlayerProxy(getApplicationContext(), this, getPlayerRect());
    initializeAppWithStorage();

    QtvFrameworkStb.setContext(this);
    QtvFrameworkLauncher.init(this);
    QtvAndroidWebViewController.setActivity(this);

    // register for date/time changes
    dateTimeReceiver = new DateTimeReceiver(this);
    IntentFilter dateTimeFilter = new IntentFilter();
    dateTimeFilter.addAction(Intent.ACTION_DATE_CHANGED);
    dateTimeFilter.addAction(Intent.ACTION_TIME_CHANGED);
    dateTimeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    registerReceiver(dateTimeReceiver, dateTimeFilter);

    packageSyncReceiver = new PackageSyncReceiver(this);
    IntentFilter packageSyncFilter = new IntentFilter();
    packageSyncFilter.addAction("tv.caldalin.packagesync.PACKAGE_PROCESSING");
    packageSyncFilter.addAction("tv.caldalin.packagesync.PACKAGE_TO_INSTALL");
    packageSyncFilter.addAction("tv.caldalin.packagesync.PACKAGE_TO_REMOVE");
    packageSyncFilter.addAction("tv.caldalin.packagesync.PACKAGE_DOWNLOADED");
    registerReceiver(packageSyncReceiver, packageSyncFilter);
  }

  @Override
  protected void onDestroy() {
    // Receivers are unregistered first so no date/time or package events reach native code after
    // deinitializeApp.
    if (dateTimeReceiver != null) {
      unregisterReceiver(dateTimeReceiver);
    }
    if (packageSyncReceiver != null) {
      unregisterReceiver(packageSyncReceiver);
    }
    deinitializeApp();
    if (platformConnection != null) {
      // The deinterlace value is restored before unbinding, while the platform connection still
      // exists.
      restoreDeinterlaceState();
      unbindService(platformConnection);
      platformConnection = null;
    }
    QtvFrameworkLauncher.release();
    QtvAndroidWebViewController.setActivity(null);
    QtvFrameworkStb.setContext(null);
    if (playerSurface != null) {
      playerSurface = null;
    }
    if (shutterSurface != null) {
      shutterSurface = null;
    }
    if (playerProxy != null) {
      playerProxy.release();
    }
    super.onDestroy();
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // For the player surface, the current deinterlace value is saved, deinterlace is forced on,
    // and the surface goes to the proxy.
    if (holder == playerSurface.getHolder()) {
      Log.v(TAG, "player surface created");
      saveDeinterlaceState();
      if (playerProxy != null) {
        setGlobalDeinterlace(true);
        playerProxy.setSurface(holder.getSurface());
        surfaceReady = true;
      }
    } else if (holder == shutterSurface.getHolder()) {
      clearSurface(holder);
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    if (holder == playerSurface.getHolder()) {
      Log.v(TAG, "player surface changed: format=" + format + ", width=" + width + ", height=" + height);
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    if (holder == playerSurface.getHolder()) {
      Log.v(TAG, "player surface destroyed");
      // The flag is cleared after restoring, so the next surface creation saves a fresh value.
      saveDeinterlaceState();
      if (playerProxy != null) {
        playerProxy.clearSurface();
      }
      surfaceReady = false;
      restoreDeinterlaceState();
      deinterlaceStored = false;
    }
  }

  @Override
  public void bringSurfaceToBack() {
    QtActivityDelegate delegate = (QtActivityDelegate) QtApplication.m_delegateObject;
    delegate.bringChildToBack(65535);
  }

  @Override
  public void applyVideoAspectRatio(final float aspect_ratio, int strategy) {
    if (playerSurface != null) {
      Log.i(TAG, "Applying video widthheight ratio " + aspect_ratio + ". Strategy: " + strategy);
      QtActivityDelegate delegate = (QtActivityDelegate) QtApplication.m_delegateObject;
      ViewGroup.LayoutParams layoutParams = playerSurface.getLayoutParams();
      QtLayout.LayoutParams qtLayoutParams = layoutParams instanceof QtLayout.LayoutParams ? (QtLayout.LayoutParams)layoutParams : null;

      Rect playerRect = playerProxy.getOutputRect();
      int left = 0;
      int top = 0;
      final View parent = (View)playerSurface.getParent();
      int w = parent.getWidth();
      int h = parent.getHeight();

      if ( playerRect != null && !playerRect.isEmpty() ) {
        left = playerRect.left;
        top = playerRect.top;
        w = playerRect.width();
        h = playerRect.height();
        Log.v(TAG, "apply player rect " + left + "," + top + " " + w + "x" + h);
        if (strategy == 2) {
          strategy = 3;
        }
      }

      switch (strategy) {
      case 2:
      case 3:
        // Example: area 1920x1080, ratio 4/3. maxHeight is 1440, which exceeds 1080, so the view
        // is 1440x1080 at x=240, y=0 for strategy 3. Strategy 2 scales by 1920/1440 to 1920x1440
        // at x=0, y=-180.
        final int maxHeight = (int) (w / aspect_ratio);
        int viewHeight = maxHeight > h ? h : maxHeight;
        int viewWidth = maxHeight > h ? (int) (h * aspect_ratio) : w;
        if (strategy == 2) {
          // scale the fitted size up until it covers the whole area
          final float factor =
              viewWidth < w ?
                  (float)w / viewWidth :
                  (viewHeight < h ?
                        (float)h / viewHeight :
                        1.f);
          viewHeight *= factor;
          viewWidth *= factor;
        }

        layoutParams.width = viewWidth;
        layoutParams.height = viewHeight;

        // Plain layout params cannot carry a position, so they are wrapped in Qt params to hold
        // the centered offsets.
        if (qtLayoutParams == null) {
          qtLayoutParams = new QtLayout.LayoutParams(layoutParams);
          qtLayoutParams.x = (w - viewWidth) / 2 + left;
          qtLayoutParams.y = (h - viewHeight) / 2 + top;
          layoutParams = qtLayoutParams;
        } else {
          qtLayoutParams.x = (w - viewWidth) / 2 + left;
          qtLayoutParams.y = (h - viewHeight) / 2 + top;
        }
        Log.v(TAG, "view " + w + "x" + h + ", target " + viewWidth + "x" + viewHeight + ", offset point (" + qtLayoutParams.x + ";" + qtLayoutParams.y + ")");
        break;
      default:
        // reset layout params - fill all destination rect
        layoutParams.width = w == parent.getWidth() ? ViewGroup.LayoutParams.MATCH_PARENT : w;
        layoutParams.height = h == parent.getHeight() ? ViewGroup.LayoutParams.MATCH_PARENT : h;

        if (qtLayoutParams != null) {
          qtLayoutParams.x = left;
          qtLayoutParams.y = top;
        }
        Log.v(TAG, "reset surface size");
        break;
      }

      // The computed params are applied through a task on the UI thread, where view layout
      // happens.
      runOnUiThread(new LayoutParamsTask(this, layoutParams));
    }
  }

  @Override
  public void runActionOnUiThread(Runnable action) { runOnUiThread(action); }

  @Override
  public void showShutter(boolean enable) {
    shutterSurface.setVisibility(enable ? View.VISIBLE : View.GONE);
  }

  @Override
  public void setKeepScreenOn(boolean allow) {
    playerSurface.setKeepScreenOn(allow);
  }

  @Override
  public boolean isAudioPassThroughAllowed() {
    // Pass-through is allowed when no settings object is present; with settings, a null or "PCM"
    // output mode or a read failure disallows it.
    if (playbackSettings != null) {
      try {
        final String mode = playbackSettings.getDigitalAudioOutputMode();
        return mode != null && !mode.equals("PCM");
      } catch (Exception ex) {
        Log.e(TAG, "cannot get current digital audio output mode", ex);
        return false;
      }
    }
    return true;
  }

  @Override
  public void onStop() {
    // Playback stops whenever the activity is no longer visible, not only on destroy.
    super.onStop();
    if (playerProxy != null) {
      playerProxy.stopPlayback();
    }
  }
}
