package de.dranevan.ar;

import android.os.AsyncTask;

/**
 * The Class AsyncA2MTask. This is used within the wrapper pattern of IA2MTask to use an AsyncTask in the library facade classes and canceling them. You will wrap all AsyncTasks into the
 * AsyncA2MTask.
 */
public class AsyncA2MTask implements IA2MTask {

    /**
     * The async task.
     */
    private AsyncTask asyncTask = null;

    /**
     * Instantiates a new async a2 m task.
     *
     * @param newAsyncTask the new async task
     */
    public AsyncA2MTask(AsyncTask newAsyncTask) {
        super();

        asyncTask = newAsyncTask;
    }

    /*
     * (non-Javadoc)
     * @see de.dranevan.ar.IA2MTask#cancel()
	 */
    @Override
    public boolean cancel() {
        // cancel(false) does not interrupt a doInBackground that is already running. With no
        // wrapped task nothing is cancelled and false is returned.
        return (asyncTask != null) ? asyncTask.cancel(false) : false;
    }

    /*
     * (non-Javadoc)
     * @see de.dranevan.ar.IA2MTask#isCancelled()
	 */
    @Override
    public boolean isCancelled() {
        return (asyncTask == null) ? false : asyncTask.isCancelled();
    }
}
