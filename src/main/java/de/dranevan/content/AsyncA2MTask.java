/*
 * Wraps an optional AsyncTask so callers can cancel it without interrupting a running thread; with
 * no task, cancel and isCancelled both return false.
 */
package de.dranevan.content;

import android.os.AsyncTask;

public class AsyncA2MTask implements IA2MTask {

    private AsyncTask asyncTask = null;

    public AsyncA2MTask(AsyncTask _asyncTask) {

        this.asyncTask = _asyncTask;
    }

    @Override
    public boolean cancel() {

        return this.asyncTask != null && this.asyncTask.cancel(false);
    }

    @Override
    public boolean isCancelled() {

        return this.asyncTask != null && this.asyncTask.isCancelled();
    }
}
