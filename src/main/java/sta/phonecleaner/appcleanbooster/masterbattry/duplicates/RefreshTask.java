package sta.phonecleaner.appcleanbooster.masterbattry.duplicates;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Loads the photos of the duplicate scan into FreeAndroidCleaner.appCategory, publishing the count
 * done as progress. DuplicateSetttings subclasses it for its dialogs. Declared here with the
 * members its callers use; its work is written by its own issue.
 */
public class RefreshTask extends AsyncTask<String, String, String> {
    public static boolean api24Plus;

    public RefreshTask(Context context) {
    }

    @Override
    protected String doInBackground(String... params) {
        return null;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(String... values) {
    }

    @Override
    protected void onPostExecute(String result) {
    }
}
