/*
 * Finds the blackbox binder service and reads or writes integer settings in its
 * KernelDebugSettings group. getService looks the service up through reflection on ServiceManager
 * and stores the result in the static field, and later calls return that field. The three
 * accessors call getService each time, so whichever of them runs first triggers the lookup.
 */
package com.alravio.catchlog.kernel;

import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import java.lang.reflect.Method;

import unnamed.IBlackboxService;

public class BlackBoxUtils {
    /**
     * Cached service. It stays null until a lookup finds a binder, and because getService only
     * checks it for null, every call retries the lookup until one succeeds.
     */
    public static IBlackboxService service;

    public static IBlackboxService getService() {
        if (null != service) {
            return service;
        }
        try {
            Class serviceManager = Class.forName("android.os.ServiceManager");
            String serviceName = IBlackboxService.DESCRIPTOR + "/default";
            Object service = serviceManager.getConstructor().newInstance();
            Method waitForDeclaredService = serviceManager.getMethod("waitForDeclaredService", String.class);
            IBinder binder = (IBinder) waitForDeclaredService.invoke(service, serviceName);
            // Use the in-process implementation if present, otherwise wrap the remote binder
            IBlackboxService impl;
            if (null == binder) {
                impl = null;
            } else {
                IInterface localInterface = binder.queryLocalInterface(IBlackboxService.DESCRIPTOR);
                if (localInterface instanceof IBlackboxService) {
                    impl = (IBlackboxService) localInterface;
                } else {
                    impl = new IBlackboxService.Stub.Proxy(binder);
                }
            }
            BlackBoxUtils.service = impl;

            if (BlackBoxUtils.service != null) {
                Log.d("BlackBoxUtils", "IBlackboxImpl init success");
            } else {
                Log.e("BlackBoxUtils", "IBlackboxImpl init failed");
            }
        } catch (NoSuchMethodError nosuchMethodError) {
            nosuchMethodError.printStackTrace();
        }catch (Exception ee) {
            ee.printStackTrace();
        }
        return BlackBoxUtils.service;
    }

    public static boolean getBoolean(String key) throws Exception {
        // A stored value counts as true only when it equals 1, so 0, 2 and -1 all read as false.
        return (getService().getBlackboxConfig("KernelDebugSettings",key) ==1);
    }

    public static int setBoolean(String key, boolean bool) throws Exception {
        // Booleans are written as 1 or 0, which matches what getBoolean reads back.
        return getService().setBlackboxConfig("KernelDebugSettings",key, bool ? 1 : 0);
    }

    public static int setInt(String key, int value) throws Exception {
        return getService().setBlackboxConfig("KernelDebugSettings",key, value);
    }
}
