package ecom.fennelin.mads.offerwall.net;

import ecom.fennelin.mads.offerwall.util.Logger;

import java.lang.Thread.UncaughtExceptionHandler;

/**
 * 记录未捕获的异常（经 Logger 上报），再交给原来的处理器
 */
public class CrashHandler implements UncaughtExceptionHandler {

    private final UncaughtExceptionHandler previous;

    public CrashHandler(UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Logged first, then passed on. With no previous handler the exception goes no further.
        Logger.e("CrashHandler", "Uncaught exception in thread " + thread.getName(), ex);
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
