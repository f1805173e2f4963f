/*
 * Wraps a Callable as a Runnable: run() calls it on whichever thread executes the runnable, then
 * posts the result to the Handler so Callback.onResult runs on that Handler's thread.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.Callable;

public class CallableResultPoster implements Runnable
{
    public final Callback callback;
    public final Callable callable;
    public final Handler handler;

    public CallableResultPoster(Callback owner, Callable callable, Handler handler, Callback listener)
    {
        this.callable = callable;
        this.handler = handler;
        this.callback = listener;
    }

    @Override
    public void run()
    {
        Object result = null;
        // An exception from call() is swallowed, so the callback receives null.
        try {
            result = this.callable.call();
        } catch (Exception e) {
        }

        final Object finalResult = result;
        this.handler.post(new Runnable() {
            @Override
            public void run()
            {
                CallableResultPoster.this.callback.onResult(finalResult);
            }
        });
    }
}
