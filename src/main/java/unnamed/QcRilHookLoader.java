/*
 * Invokes a hook object's feature query by reflection and keeps a ready flag that hook callbacks
 * set and clear through CallbackHandler. All state lives in static fields shared by every caller,
 * so the values set by one caller are seen by all.
 */
package unnamed;

import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Reflection bridge to a RIL hook object; queryFeature works only after mQcRilHookClass, mHookAgent
 * and mReady are all set.
 */
public class QcRilHookLoader {
    public static Class mQcRilHookClass;
    public static Object mHookAgent;
    public static boolean mReady;
    public static Class mQcRilHookCallbackClass;
    public static Object mQcRilHookCallbackObj;
    public static Context mContext;

    /**
     * Returns the bytes from qcRilFeatureQueryCmn(featureId, functionId, value). It returns null
     * when a prerequisite is missing or when the call throws, and each failure is only logged.
     */
    public static byte[] queryFeature(int featureId, int functionId, int value) {
        Method method;
        byte[] result = null;
        if (mQcRilHookClass == null) {
            Logger.info("Y2", "callFeatureCtlCmn HookClass is null ");
            return null;
        }
        if (mHookAgent == null) {
            Logger.info("Y2", "callFeatureCtlCmn HookClass is null ");
            return null;
        } else if (!mReady) {
            Logger.info("Y2", "callFeatureCtlCmn Exception HookReady is null");
            return null;
        } else {
            try {
                Logger.info("Y2", "callFeatureCtlCmn, featureType =  " + featureId + ", ctlCode = " + functionId + ", phoneId = " + value);
                // Looked up on each call by name and three int parameters; setAccessible allows a
                // non-public method to be invoked.
                method = mQcRilHookClass.getDeclaredMethod("qcRilFeatureQueryCmn", Integer.TYPE, Integer.TYPE, Integer.TYPE);
                method.setAccessible(true);
                result = (byte[]) method.invoke(mHookAgent, Integer.valueOf(featureId), Integer.valueOf(functionId), Integer.valueOf(value));
                Logger.info("Y2", "callFeatureCtlCmn resultStr = ");
                return result;
            } catch (Exception e) {
                Logger.info("Y2", "callFeatureCtlCmn Exception: " + e);
                return result;
            }
        }
    }

    /** Tracks the connection state reported by the QcRil hook callbacks. */
    public static class CallbackHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Logger.info("Y2", new StringBuilder("callbackMethod name:").append(method.getName()).toString());
            // Only these two callbacks change mReady; every other proxied method returns null
            // and does nothing.
            if (method.getName().equals("onQcRilHookReady")) {
                Logger.info("Y2", "onQcRilHookReady");
                QcRilHookLoader.mReady = true;
                return null;
            } else if (!method.getName().equals("onQcRilHookDisconnected")) {
                return null;
            } else {
                Logger.info("Y2", "onQcRilHookDisconnected");
                QcRilHookLoader.mReady = false;
                return null;
            }
        }
    }
}
