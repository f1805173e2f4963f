package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor "misys" HAL interface (a vendor AIDL service reached through
 * ServiceManager; its transaction codes are not known here). Only what MdHistoryShowActivity
 * calls. The Proxy does no binder call: readFile answers from the in-memory FILES map
 * (directory + file name -> text) and throws RemoteException for a file not in it.
 * A host run makes the service present by registering any IMiSysImpl under DESCRIPTOR + "/default"
 * (ShadowServiceManager.addBinderService, setServiceDeclaredOrNot) and filling FILES, as the
 * runner and the tests do through Phone.vendorServices.
 */
public interface IMiSysImpl extends IInterface {
    /** The service's interface name: the blackbox HAL's, with this service's package and name. */
    String DESCRIPTOR = IBlackboxService.DESCRIPTOR.replace("blackbox.IBlackboxImpl", "misys.common.IMiSysImpl");

    String readFile(String dir, String fileName) throws RemoteException;

    abstract class Stub extends Binder implements IMiSysImpl {
        public static class Proxy implements IMiSysImpl {
            public static final Map<String, String> FILES = new HashMap<>();
            public final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String readFile(String dir, String fileName) throws RemoteException {
                String text = FILES.get(dir + fileName);
                if (text == null) {
                    throw new RemoteException("no such file: " + dir + fileName);
                }
                return text;
            }
        }
    }
}
