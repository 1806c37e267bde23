/*
 * When the broadcast arrives, sends one GET request to a tracking URL carrying the current time,
 * the device's ANDROID_ID and the SDK level. Sixty seconds after the request finishes, it opens
 * SplashActivity unless the app is already marked as opened. onReceive starts ReferrerTask;
 * doInBackground makes the network call off the main thread, and onPostExecute schedules the
 * delayed launch. The response text read by readStream is passed to onPostExecute but not
 * otherwise used.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import sta.phonecleaner.appcleanbooster.masterbattry.SplashActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;

public class TrackingReciver extends BroadcastReceiver {
    /**
     * Saved by onReceive and read later by the background task and by the delayed Runnable.
     */
    Context context;


    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Log.e(tag, "INSTALL_REFERRER");
        try {
            new ReferrerTask().execute();

        } catch (Exception ex) {
            Log.e(tag, "" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Although it is declared after onReceive, this field is initialised at construction, before
     * onReceive can run, so the log calls never see it null.
     */
    String tag = "TrackingReciver";

    private class ReferrerTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... arg0) {
            Log.e(tag, "doInBackground");
            InputStream inputStream = null;
            HttpURLConnection urlConnection = null;
            String response = null;
            try {

                String device_id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // The fixed query string is extended with date, ID and OS parameters. The string
                // concatenation makes a null ANDROID_ID appear as the text null.
                Uri buildUri = Uri.parse("https://www.tracker.example/afterinstall?utm_source=clupmins&lpid=0&utm_publisher=clupmins&pxl=CLU2270_CLU2221_CLU1185&utm_campaign=clupmins").buildUpon()
                        .appendQueryParameter("date", new SimpleDateFormat("dd/MM/yy hh:mm:ss").format(new Date(System.currentTimeMillis())))
                        .appendQueryParameter("ID", "" + device_id)
                        .appendQueryParameter("OS", "" + Build.VERSION.SDK_INT)
                        .build();
                URL url = new URL(buildUri.toString());

                Log.e(tag, "url----" + url);
                urlConnection = (HttpURLConnection) url.openConnection();

                int status_code = urlConnection.getResponseCode();
                // Only a 200 response is read; any other status, or any exception, leaves response
                // null.
                if (status_code == 200) {
                    inputStream = urlConnection.getInputStream();
                    response = readStream(inputStream);
                }


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e(tag, "onPostExecute");
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so this Handler posts to the main looper, and
            // the Runnable runs there after 60000 ms.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {
                        if (!PreferenceStore.isAppOpened(context)) {
                            // Launch the app's splash screen
                            Intent intent = new Intent(context, SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    } catch (Exception i) {
                        i.printStackTrace();
                    }

                    // This step has its own try, so the app is marked opened even if the launch
                    // fails, which stops later broadcasts from opening the splash screen again.
                    try {
                        PreferenceStore.markAppOpened(context);
                    } catch (Exception ik) {
                        ik.printStackTrace();
                    }
                }
            }, 60000);
        }

        @Override
        protected void onPreExecute() {
            Log.e(tag, "onPreExecute");
            super.onPreExecute();

        }
    }

    private String readStream(InputStream is) {
        StringBuffer sb;
        {
            sb = new StringBuffer();
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(is));
                String read;
                // readLine strips line breaks, so lines are joined with no separator. An empty
                // body gives an empty string, and an IOException returns whatever was read so far.
                while ((read = br.readLine()) != null) {
                    sb.append(read);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return sb.toString();
    }


}
