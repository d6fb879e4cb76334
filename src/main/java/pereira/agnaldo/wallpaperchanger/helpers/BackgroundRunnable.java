/*
 * Runs a Runnable on an AsyncTask worker thread, then calls the optional OnTaskFinish on the main
 * thread with null on success or the Exception the runnable threw.
 */
package pereira.agnaldo.wallpaperchanger.helpers;

import android.os.AsyncTask;

public class BackgroundRunnable extends AsyncTask<Void, Void, Exception> {

    private Runnable runnable = null;
    private OnTaskFinish onTaskFinish = null;

    public BackgroundRunnable(Runnable runnable, OnTaskFinish onTaskFinish) {
        this.runnable = runnable;
        this.onTaskFinish = onTaskFinish;
    }

    @Override
    protected Exception doInBackground(Void... params) {
        try {
            this.runnable.run();
            return null;
        }
        catch (Exception e) {
            // Errors are not caught here, so they never reach the callback.
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception error) {
        super.onPostExecute(error);
        if (onTaskFinish != null) {
            onTaskFinish.onTaskFinsh(error);
        }
    }
}
