/*
 * Services a video output asks of its host: surface order, aspect ratio, UI-thread work, the
 * shutter, screen-on and pass-through permission.
 */
package tv.caldalin.framework;

interface VideoOutputHost
{
    void bringSurfaceToBack();

    void applyVideoAspectRatio(float aspectRatio, int strategy);

    void runActionOnUiThread(Runnable action);

    void showShutter(boolean enable);

    void setKeepScreenOn(boolean allow);

    boolean isAudioPassThroughAllowed();
}
