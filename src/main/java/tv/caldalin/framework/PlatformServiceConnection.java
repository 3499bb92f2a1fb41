/*
 * Service connection that publishes the platform playback settings to both the activity and
 * QtvFrameworkStb when bound, and clears both when the service disconnects.
 */
package tv.caldalin.framework;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import tv.caldalin.platform.PlaybackSettingsStub;

class PlatformServiceConnection implements ServiceConnection
{
    final QtvFrameworkActivity m;

    PlatformServiceConnection(QtvFrameworkActivity activity)
    {
        m = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        Log.v("QtvFrameworkActivity", "connected platform service");
        // The raw binder is wrapped in the playback settings interface before it is shared.
        m.playbackSettings = PlaybackSettingsStub.asInterface(service);
        QtvFrameworkStb.setPlaybackSettings(m.playbackSettings);
        m.saveDeinterlaceState();
        // The player is started from here only when the surface is already ready.
        if (m.surfaceReady)
            m.initPlayer(true);
    }

    @Override
    public void onServiceDisconnected(ComponentName className)
    {
        Log.e("QtvFrameworkActivity", "disconnected from platform service");
        QtvFrameworkStb.setPlaybackSettings(null);
        m.playbackSettings = null;
   }
}
