/*
 * Binder interface for getting and setting deinterlacing and for reading the digital audio output
 * mode; every call may throw RemoteException.
 */
package tv.caldalin.platform;

import android.os.IInterface;
import android.os.RemoteException;

public interface PlaybackSettings extends IInterface
{
    boolean getDeinterlace() throws RemoteException;

    void setDeinterlace(boolean on) throws RemoteException;

    String getDigitalAudioOutputMode() throws RemoteException;
}
