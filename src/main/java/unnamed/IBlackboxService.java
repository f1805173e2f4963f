/*
 * Binder client for a blackbox service with four calls: reading and setting config values, and
 * having the service write a runtime log or stream log into a file descriptor the caller supplies.
 * Stub only supplies the Proxy, which callers build around a remote IBinder. Each Proxy method
 * writes the interface token and then its arguments into a Parcel in a fixed order, transacts with
 * a fixed code (3, 4, 7 or 9), and reads the reply. The write order and codes must match what the
 * service reads.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface IBlackboxService extends IInterface {
    /**
     * The '$' to '.' replacement gives the dotted name that writeInterfaceToken sends and the
     * service checks.
     */
    public static final String DESCRIPTOR = "vendor$xiaomi$hardware$blackbox$IBlackboxImpl".replace('$', '.');

    int getBlackboxConfig(String name, String flag) throws RemoteException;

    void getRuntimeLog(String fileName, int fileSizeKb, ParcelFileDescriptor pfd) throws RemoteException;

    void getStreamLogByPfd(String fileName, byte stream_type, int fileSizeKb, ParcelFileDescriptor pfd) throws RemoteException;

    int setBlackboxConfig(String prop, String value, int length) throws RemoteException;

    abstract class Stub extends Binder implements IBlackboxService {
        public static final int DEFAULT_CODE = 0;

        public static class Proxy implements IBlackboxService {
            /**
             * The binder that every proxy call transacts on.
             */
            public IBinder remote;

            public Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void getStreamLogByPfd(String fileName, byte stream_type, int fileSizeKb, ParcelFileDescriptor pfd) throws RemoteException {
                // Each call obtains two parcels and recycles them in finally, so they go back to
                // the pool even when a RemoteException is thrown.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IBlackboxService.DESCRIPTOR);
                    _data.writeString(fileName);
                    _data.writeByte(stream_type);
                    _data.writeInt(fileSizeKb);
                    // writeTypedObject writes a presence marker before the descriptor, so a null
                    // pfd is still sent.
                    _data.writeTypedObject(pfd, 0);
                    // Flags 0 make the call synchronous; false means the service does not know
                    // code 3, and that becomes a RemoteException.
                    if (this.remote.transact(3, _data, _reply, 0)) {
                        // Rethrows an exception the service wrote at the head of the reply.
                        _reply.readException();
                        return;
                    }
                    throw new RemoteException("Method getStreamLogByPfd is unimplemented.");
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getRuntimeLog(String fileName, int fileSizeKb, ParcelFileDescriptor pfd) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IBlackboxService.DESCRIPTOR);
                    _data.writeString(fileName);
                    _data.writeInt(fileSizeKb);
                    _data.writeTypedObject(pfd, 0);
                    // Same as getStreamLogByPfd without the stream type byte, sent as code 4.
                    if (this.remote.transact(4, _data, _reply, 0)) {
                        _reply.readException();
                        return;
                    }
                    throw new RemoteException("Method getRuntimeLog is unimplemented.");
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setBlackboxConfig(String prop, String value, int length) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IBlackboxService.DESCRIPTOR);
                    _data.writeString(prop);
                    _data.writeString(value);
                    _data.writeInt(length);
                    // Code 9; the int result is read only after the exception header has been
                    // checked.
                    if (this.remote.transact(9, _data, _reply, 0)) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    throw new RemoteException("Method setBlackboxConfig is unimplemented.");
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getBlackboxConfig(String name, String flag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IBlackboxService.DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeString(flag);
                    // Code 7, with the same reply handling as setBlackboxConfig.
                    if (this.remote.transact(7, _data, _reply, 0)) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    throw new RemoteException("Method getBlackboxConfig is unimplemented.");
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
