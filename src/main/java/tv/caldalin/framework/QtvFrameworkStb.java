/*
 * Static access point for set-top-box facts: a context and playback settings that are set from
 * outside, and native queries for the user agent and CAS state.
 */
package tv.caldalin.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Map;

import tv.caldalin.platform.PlaybackSettings;

class QtvFrameworkStb
{
    private static Context context;
    private static PlaybackSettings playbackSettings;

    static void setContext(Context context)
    {
        QtvFrameworkStb.context = context;
    }

    static void setPlaybackSettings(PlaybackSettings settings)
    {
        playbackSettings = settings;
    }

    static boolean isGoogleTv()
    {
        // False until setContext supplies a context; after that, true when the package manager
        // reports the leanback feature.
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    static native String getUserAgent();
    static native int getActiveCasType();
    static native boolean hasCasDelegate(int casType);
    static native Map<String,String> getActiveCasOptions();
    static native void enterEmergencyMode(Context context);
}
