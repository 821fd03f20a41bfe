package ecom.fennelin.mads.offerwall.util;

import android.util.Log;

import ecom.fennelin.mads.offerwall.net.LogListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 积分墙日志；错误日志同时交给已注册的监听者
 */
public class Logger {

    /**
     * Copy-on-write lets e() iterate while another thread adds a listener, without
     * ConcurrentModificationException.
     */
    private static final List<LogListener> listeners = new CopyOnWriteArrayList<LogListener>();

    public static void addLoggerListener(LogListener listener) {
        // No duplicate check; a listener added twice reports each error twice.
        listeners.add(listener);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        // i and w go only to logcat. Only errors reach the listeners.
        Log.e(tag, msg, tr);
        for (LogListener listener : listeners) {
            listener.onError(tag, msg, tr);
        }
    }
}
