/*
 * Dynamic-proxy handler that forwards every call to target, first prefixing a String second
 * argument with the calling thread's name. For example, a call with ("Tag", "hi") on thread main
 * reaches the target as ("Tag", "Thread:main | hi"); other calls pass through unchanged.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class ThreadNameLogProxy implements InvocationHandler {
    public LogTarget target;

    public ThreadNameLogProxy(LogTarget target) {
        this.target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (args.length >= 2 && args[1] instanceof String) {
            args[1] = new StringBuilder("Thread:")
                    .append(Thread.currentThread().getName())
                    .append(" | ")
                    .append(args[1])
                    .toString();
        }
        return method.invoke(target,args);
    }
}
