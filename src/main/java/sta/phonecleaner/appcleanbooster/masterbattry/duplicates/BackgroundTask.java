package sta.phonecleaner.appcleanbooster.masterbattry.duplicates;

import android.os.AsyncTask;

/**
 * Base of the app's background jobs: doInBackground runs on a worker thread, onPreExecute,
 * onProgressUpdate (after publishProgress) and onPostExecute on the main thread; execute starts
 * the job.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
