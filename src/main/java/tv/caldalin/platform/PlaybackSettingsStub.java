/*
 * Binder glue for PlaybackSettings in the AIDL pattern. A service subclasses the stub and
 * implements the three methods, and onTransact calls them for incoming transactions. Clients go
 * through asInterface, which returns the object itself within the same process and otherwise a
 * Proxy that packs each call into Parcels. Both sides must agree on the descriptor and the three
 * consecutive transaction codes.
 */
package tv.caldalin.platform;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PlaybackSettingsStub extends Binder implements PlaybackSettings
{
    private static final String DESCRIPTOR = "tv.caldalin.platform.PlaybackSettings";
    /**
     * The codes must stay consecutive, because onTransact treats every code between the first and
     * the last as its own.
     */
    static final int TRANSACTION_getDeinterlace = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_setDeinterlace = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_getDigitalAudioOutputMode = IBinder.FIRST_CALL_TRANSACTION + 2;

    public PlaybackSettingsStub()
    {
        // Registers this object under the descriptor so that queryLocalInterface in the same
        // process returns it.
        attachInterface(this, DESCRIPTOR);
    }

    public static PlaybackSettings asInterface(IBinder obj)
    {
        if (obj == null)
            return null;
        IInterface local = obj.queryLocalInterface(DESCRIPTOR);
        // A remote binder has no local interface, so it is wrapped in a Proxy.
        return local instanceof PlaybackSettings ? (PlaybackSettings) local : new Proxy(obj);
    }

    @Override
    public IBinder asBinder()
    {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        // Any other code goes to Binder's default handling.
        if (code < TRANSACTION_getDeinterlace || code > TRANSACTION_getDigitalAudioOutputMode)
            return super.onTransact(code, data, reply, flags);
        data.enforceInterface(DESCRIPTOR);
        if (code == TRANSACTION_setDeinterlace)
            setDeinterlace(data.readInt() != 0);
        // The no-exception marker comes before any result, matching the proxy's order of
        // readException and then the read.
        reply.writeNoException();
        if (code == TRANSACTION_getDeinterlace)
            reply.writeInt(getDeinterlace() ? 1 : 0);
        else if (code == TRANSACTION_getDigitalAudioOutputMode)
            reply.writeString(getDigitalAudioOutputMode());
        return true;
    }

    private static class Proxy implements PlaybackSettings
    {
        private final IBinder remote;

        Proxy(IBinder remote)
        {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder()
        {
            return remote;
        }

        /**
         * A null argument writes nothing after the token. The request parcel is always recycled,
         * while the reply is returned for the caller to read and recycle.
         */
        private Parcel call(int code, Boolean argument) throws RemoteException
        {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                if (argument != null)
                    data.writeInt(argument ? 1 : 0);
                remote.transact(code, data, reply, 0);
                // Rethrows any exception that the service side wrote into the reply.
                reply.readException();
                return reply;
            } finally {
                data.recycle();
            }
        }

        @Override
        public boolean getDeinterlace() throws RemoteException
        {
            Parcel reply = call(TRANSACTION_getDeinterlace, null);
            boolean on = reply.readInt() != 0;
            reply.recycle();
            return on;
        }

        @Override
        public void setDeinterlace(boolean on) throws RemoteException
        {
            call(TRANSACTION_setDeinterlace, on).recycle();
        }

        @Override
        public String getDigitalAudioOutputMode() throws RemoteException
        {
            Parcel reply = call(TRANSACTION_getDigitalAudioOutputMode, null);
            String mode = reply.readString();
            reply.recycle();
            return mode;
        }
    }
}
