/*
 * Hosts four tool cards (app manager, space manager, duplicates and large files) and sends a tap
 * on each to its screen. onCreateView inflates the layout, makes this fragment the click listener
 * for every card, loads a banner ad, prepares an interstitial that loads again after each close,
 * and animates the cards. onClick logs the tap through two analytics calls, clears a shared static
 * flag in AppConstants for three cards, and starts the matching activity. It then shows the
 * interstitial if one is ready. The app manager card returns early, so it never shows one.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.bottomtab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import sta.phonecleaner.appcleanbooster.masterbattry.AppManagerScreen;
import sta.phonecleaner.appcleanbooster.masterbattry.EventLogger;
import sta.phonecleaner.appcleanbooster.masterbattry.FreeAndroidCleaner;
import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.CardAnimator;
import sta.phonecleaner.appcleanbooster.masterbattry.duplicates.DuplicateSetttings;
import sta.phonecleaner.appcleanbooster.masterbattry.toolbox_module.SpaceManagerActivity;

public class FreeUpSpaceFragment extends Fragment implements View.OnClickListener {
    private LinearLayout appManagerCard;
    private LinearLayout spaceManagerCard;
    private LinearLayout duplicatesCard;
    private LinearLayout largeFileCard;
    private AdView adView;
    private CardAnimator viewEffects;
    /**
     * Set to the hosting activity in onCreateView. Both event logging and interstitial creation
     * use it.
     */
    Context context;
    EventLogger tracker;

    /**
     * Created in onCreateView. showInterstitialAd dereferences it, so it must not be called before
     * the view exists.
     */
    private InterstitialAd interstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_freeupspasce, container, false);
        // Taken when the view is created, so clicks always log against the activity that hosted
        // that view.
        context = getActivity();
        tracker = new EventLogger();
        //Reference Of Views
        appManagerCard = view.findViewById(R.id.cardview_appmanager);
        spaceManagerCard = view.findViewById(R.id.cardview_spacemanager);
        duplicatesCard = view.findViewById(R.id.cardview_duplicates);
        largeFileCard = view.findViewById(R.id.cardview_largefile);

        //OnClickListeners
        appManagerCard.setOnClickListener(this);
        spaceManagerCard.setOnClickListener(this);
        duplicatesCard.setOnClickListener(this);
        largeFileCard.setOnClickListener(this);

        adView = view.findViewById(R.id.ad_view_freeupspace);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        //Interstitial
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // Reloading on close means a later card tap can find a fresh ad ready. isLoaded stays
        // false until a load completes.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });


        //Cards Animation
        viewEffects = new CardAnimator();
        // All four cards get the same primary animation, so they appear with one uniform effect.
        viewEffects.animate(appManagerCard, AppUtils.animationPrimary);
        viewEffects.animate(spaceManagerCard, AppUtils.animationPrimary);
        viewEffects.animate(duplicatesCard, AppUtils.animationPrimary);
        viewEffects.animate(largeFileCard, AppUtils.animationPrimary);


        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Only the four card ids are handled. Any other view reaches default and returns before
        // any ad is shown.
        switch (v.getId()) {
            case R.id.cardview_appmanager:
                // Logging failures are caught and printed so that a broken analytics call never
                // stops the screen from opening.
                try {

                    FreeAndroidCleaner.getInstance().sendEvent("APP_MANAGER_TB_CM", "APP_MANAGER_TB_CM", "APP_MANAGER_TB_CM");
                    EventLogger.logEvent(context, "APP_MANAGER_TB_CM", "APP_MANAGER_TB_CM");
                } catch (Exception e) {
                    e.printStackTrace();

                }
                intent = new Intent(getActivity(), AppManagerScreen.class);
                startActivity(intent);
                // No interstitial for the app manager
                return;
            case R.id.cardview_spacemanager:
                try {
                    FreeAndroidCleaner.getInstance().sendEvent("SPACE_MANAGER_TB_CM", "SPACE_MANAGER_TB_CM", "SPACE_MANAGER_TB_CM");
                    EventLogger.logEvent(context, "SPACE_MANAGER_TB_CM", "SPACE_MANAGER_TB_CM");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared before the launch. The large file card clears this same flag because it
                // opens the same activity.
                AppConstants.spaceManagerFlag = false;
                intent = new Intent(getActivity(), SpaceManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.cardview_duplicates:
                try {
                    FreeAndroidCleaner.getInstance().sendEvent("DUPLICATES_TB_CM", "DUPLICATES_TB_CM", "DUPLICATES_TB_CM");
                    EventLogger.logEvent(context, "DUPLICATES_TB_CM", "DUPLICATES_TB_CM");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only the duplicates card touches this flag. It is set to false each time before
                // the settings screen opens.
                AppConstants.duplicatesFlag = false;
                intent = new Intent(getActivity(), DuplicateSetttings.class);
                startActivity(intent);
                break;
            case R.id.cardview_largefile:
                try {
                    FreeAndroidCleaner.getInstance().sendEvent("LARGE_FILE_TB_CM", "LARGE_FILE_TB_CM", "LARGE_FILE_TB_CM");
                    EventLogger.logEvent(context, "LARGE_FILE_TB_CM", "LARGE_FILE_TB_CM");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppConstants.spaceManagerFlag = false;
                // Opens the same activity as the space manager card. The only difference is the
                // extra "FROM" set to "TB".
                intent = new Intent(getActivity(), SpaceManagerActivity.class).putExtra("FROM", "TB");
                startActivity(intent);
                break;
            default:
                return;
        }
        // Reached only through the three cases that break out of the switch. For each of them the
        // activity has already been started when the ad shows.
        showInterstitialAd();
    }

    public void showInterstitialAd() {
        // If the ad has not finished loading, nothing is shown and the tap is not retried. The
        // next chance comes after the first load completes or after onAdClosed reloads.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

    }


}
