/*
 * Fills the about screen once in onCreate: the label comes from the application info, the version
 * line from the package info of this app's own package, and a tap on the privacy item opens the
 * R.string.privacy_policy address with ACTION_VIEW.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The about screen, opened from the drawer of HomeActivity: the app's name and version, as the
 * package manager gives them, and the privacy policy link.
 */
public class AboutusActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        PackageManager pm = getPackageManager();
        ((TextView) findViewById(R.id.tv_app_name)).setText(getApplicationInfo().loadLabel(pm));
        // If the package lookup throws, the version view keeps whatever text the layout gives it.
        try {
            ((TextView) findViewById(R.id.tv_version)).setText("Version " + pm.getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        findViewById(R.id.tv_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The system picks an app that can show the parsed address, such as a browser for
                // a web link.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy))));
            }
        });
    }
}
