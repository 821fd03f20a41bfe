package com.fennelin.ecom.mads;

import android.os.AsyncTask;

/**
 * 在线程池中执行的 AsyncTask，多个下载可同时进行
 */
public abstract class AsyncTaskEx extends AsyncTask<Object, Object, Object> {

    public final AsyncTaskEx execute(Void... params) {
        // THREAD_POOL_EXECUTOR runs tasks in parallel, unlike the serial default of execute.
        executeOnExecutor(THREAD_POOL_EXECUTOR, (Object[]) params);
        return this;
    }
}
