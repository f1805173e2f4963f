package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the vendor camera message service, shaped like IIntentAwareService. The
 * transaction code is not known from the app; it takes the sibling's. The interface token is the
 * one the service's binder reports.
 */
public interface IMiviMessageService extends IInterface {
    void setMessage(int id, String message) throws RemoteException;

    abstract class Stub extends Binder implements IMiviMessageService {
        public static final int TRANSACTION_SET_MESSAGE = 2;

        public static class Proxy implements IMiviMessageService {
            public IBinder remote;

            public Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void setMessage(int id, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.remote.getInterfaceDescriptor());
                    data.writeInt(id);
                    data.writeString(message);
                    if (!this.remote.transact(TRANSACTION_SET_MESSAGE, data, null, IBinder.FLAG_ONEWAY)) {
                        throw new RemoteException("Method setMessage is unimplemented.");
                    }
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
