/*
 * Binder client that sends an id and a message string one-way to an intent-aware service. Callers
 * wrap the service's IBinder in Stub.Proxy and call setMessage. It writes the interface token, the
 * id and the message, then transacts with code 2 without waiting for a reply.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIntentAwareService extends IInterface {
    /**
     * The dotted name made by the replacement is sent as the interface token on every call.
     */
    public static final String DESCRIPTOR = "vendor$xiaomi$hardware$aidl$intentaware$IIntentAwareService".replace('$', '.');

    void setMessage(int id, String message) throws RemoteException;

    abstract class Stub extends Binder implements IIntentAwareService {
        public static final int DEFAULT_CODE = 0;
        /**
         * The service must map this code to setMessage; the proxy sends no other code.
         */
        public static final int TRANSACTION_SET_MESSAGE = 2;

        public static class Proxy implements IIntentAwareService {
            /**
             * The binder that setMessage transacts on and that asBinder returns.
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
            public void setMessage(int id, String message) throws RemoteException {
                // The parcel is obtained for this binder and recycled in finally, whether or not
                // transact throws.
                Parcel _data = Parcel.obtain(this.remote);
                try {
                    _data.writeInterfaceToken(IIntentAwareService.DESCRIPTOR);
                    _data.writeInt(id);
                    _data.writeString(message);
                    // Sent one-way with a null reply, so nothing is read back and errors from
                    // the service are not reported here. Only an unknown code causes the
                    // exception.
                    if (!this.remote.transact(TRANSACTION_SET_MESSAGE, _data, null, IBinder.FLAG_ONEWAY)) {
                        throw new RemoteException("Method sendMessage is unimplemented.");
                    }
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
