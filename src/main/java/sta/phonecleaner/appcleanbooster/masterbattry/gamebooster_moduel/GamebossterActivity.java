/*
 * Builds two lists in onCreate: gamePackages with the package names and gameNames with the labels
 * shown. Both are filled in the same order, so a row position maps to its package. The list is
 * built once, so a game installed while the screen is open appears only after it is created again.
 * A tap frees memory, stores the time under PreferenceStore.LAST_BOOST_KEY, and then starts the
 * game.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.gamebooster_moduel;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;
import sta.phonecleaner.appcleanbooster.masterbattry.shortcuts.OneTapBoost;

/**
 * The game booster screen: lists the installed games; a tap frees memory the way OneTapBoost
 * does, stores the boost time and starts the game. With no game installed it says so.
 */
public class GamebossterActivity extends AppCompatActivity {
    private ArrayList<String> gamePackages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamebooster);
        PackageManager pm = getPackageManager();
        ArrayList<String> gameNames = new ArrayList<>();
        // Every installed application is checked; the 0 asks for no extra flags.
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            // The game flag is the older way of marking a game; the category came with Oreo.
            boolean isGame = (app.flags & ApplicationInfo.FLAG_IS_GAME) != 0
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && app.category == ApplicationInfo.CATEGORY_GAME);
            // Games with no launcher activity are left out, so every listed package had a launch
            // intent when the list was built.
            if (isGame && pm.getLaunchIntentForPackage(app.packageName) != null) {
                gamePackages.add(app.packageName);
                // Concatenation makes the label a String whatever CharSequence the package manager
                // returns.
                gameNames.add("" + pm.getApplicationLabel(app));
            }
        }
        ListView gameList = (ListView) findViewById(R.id.game_list);
        gameList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, gameNames));
        // The empty view takes the list's place when no game was found.
        gameList.setEmptyView(findViewById(R.id.tv_no_games));
        gameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes gamePackages because its names were added in step with the
                // labels.
                boostAndLaunch(gamePackages.get(position));
            }
        });
    }

    private void boostAndLaunch(String packageName) {
        // Kills background apps first, then records the time, then starts the game.
        OneTapBoost.killBackgroundApps(this);
        // Stored as milliseconds since the epoch, in text form.
        new PreferenceStore(this).putString(PreferenceStore.LAST_BOOST_KEY, System.currentTimeMillis() + "");
        startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
    }
}
