/*
 * Shows a tab of four tool cards: antivirus scan, private browser, social cleaner and notification
 * cleaner. Each card animates in and opens a screen when tapped, and a banner ad loads below them.
 * onCreateView binds the cards, makes this fragment their shared click listener and starts the ad.
 * onClick logs an analytics event for the tapped card and then picks the activity to start.
 * onDestroyView releases the ad view, so it depends on onCreateView having run first.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.bottomtab;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

import sta.phonecleaner.appcleanbooster.masterbattry.EventLogger;
import sta.phonecleaner.appcleanbooster.masterbattry.FreeAndroidCleaner;
import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.SocialAnimationActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.CardAnimator;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;
import sta.phonecleaner.appcleanbooster.masterbattry.notificationcleaner.NotificationCleanerActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.toolbox_module.AntivirusActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.toolbox_module.PrivateBrowser;

public class AppUsageFragment extends Fragment implements View.OnClickListener {

    EventLogger eventLogger;
    /**
     * Set to the host activity in onCreateView; onClick uses it for logging and package queries,
     * so clicks rely on the view having been created.
     */
    Context context;
    private AdView adView;
    private LinearLayout privateBrowserCard,scanningCard,socialCleanerCard,notificationCard;
    private CardAnimator cardAnimator;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the banner's resources when the view is torn down; adView is only assigned in
        // onCreateView, which runs before this.
        adView.destroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_usage, container, false);

        context = getActivity();
        eventLogger = new EventLogger();
        scanningCard = (LinearLayout) view.findViewById(R.id.cardview_scanning);
        privateBrowserCard = (LinearLayout) view.findViewById(R.id.cardview_privatebrowser);
        socialCleanerCard = (LinearLayout) view.findViewById(R.id.cardview_socialcleaner);
        notificationCard = (LinearLayout) view.findViewById(R.id.cardview_notification);


        // All four cards share this fragment's onClick, which tells them apart by view id.
        scanningCard.setOnClickListener(this);
        privateBrowserCard.setOnClickListener(this);
        socialCleanerCard.setOnClickListener(this);
        notificationCard.setOnClickListener(this);


        // On devices older than API 18 the notification cleaner card is hidden, so it can never be
        // tapped there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
            notificationCard.setVisibility(View.GONE);
        }

        cardAnimator = new CardAnimator();
        // The scanning card gets the primary animation and the other three cards get the secondary
        // one.
        cardAnimator.animate(privateBrowserCard, AppUtils.animationSecondary);
        cardAnimator.animate(scanningCard, AppUtils.animationPrimary);
        cardAnimator.animate(socialCleanerCard, AppUtils.animationSecondary);
        cardAnimator.animate(notificationCard, AppUtils.animationSecondary);

        adView = (AdView) view.findViewById(R.id.ad_view_appusage);

        AdRequest adRequest = new AdRequest.Builder()
               .build();

        adView.loadAd(adRequest);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onClick(View view) {

        // Stays null in the cases that return early; only the cases that break reach the shared
        // startActivity at the end.
        Intent intent=null;
        switch (view.getId()) {
            case R.id.cardview_scanning:
                // Analytics exceptions are caught and printed, so a logging failure does not stop
                // the chosen screen from opening.
                try {
                    EventLogger.logEvent(context, "SCANNING_ANTIVIRUS_TB_CM", "SCANNING_ANTIVIRUS_TB_CM");
                    FreeAndroidCleaner.getInstance().sendEvent("SCANNING_ANTIVIRUS_TB_CM",
                            "SCANNING_ANTIVIRUS_TB_CM", "SCANNING_ANTIVIRUS_TB_CM");
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Launch the external security suite if it is installed, otherwise open the built-in scanner
                boolean isInstalled = false;
                List<ApplicationInfo> applications = context.getPackageManager().getInstalledApplications(0);

                for (int i = 0; i < applications.size(); i++) {
                    // isInstalled is set only after startActivity returns. If the launch throws,
                    // the exception is printed, the loop carries on, and the built-in scanner
                    // opens afterwards.
                    try {
                        if (applications.get(i).packageName.equalsIgnoreCase("com.wsandroid.suite")){
                            startActivity(context.getPackageManager().getLaunchIntentForPackage("com.wsandroid.suite"));
                            isInstalled = true;
                            break;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                if(!isInstalled) {
                    intent = new Intent(getActivity(), AntivirusActivity.class);
                } else {
                    // The other app has already been started; returning here skips the final
                    // startActivity, which would otherwise receive a null intent.
                    return;
                }
                break;

            case R.id.cardview_privatebrowser:
                try {
                    FreeAndroidCleaner.getInstance().sendEvent("PRIVATE_BROWSER_TB_CM",
                            "PRIVATE_BROWSER_TB_CM", "PRIVATE_BROWSER_TB_CM");
                    EventLogger.logEvent(context, "PRIVATE_BROWSER_TB_CM", "PRIVATE_BROWSER_TB_CM");
                }catch (Exception e){
                    e.printStackTrace();
                }
                intent = new Intent(getActivity(), PrivateBrowser.class);
                break;

            case R.id.cardview_socialcleaner:
                try {
                    FreeAndroidCleaner.getInstance().sendEvent("SOCIAL_CLEAN_TB_CM",
                            "SOCIAL_CLEAN_TB_CM", "SOCIAL_CLEAN_TB_CM");
                    EventLogger.logEvent(context, "SOCIAL_CLEAN_TB_CM", "SOCIAL_CLEAN_TB_CM");
                }catch (Exception e){
                    e.printStackTrace();
                }
                intent = new Intent(getActivity(), SocialAnimationActivity.class);
                break;

            case R.id.cardview_notification:
                try {
                    FreeAndroidCleaner.getInstance().sendEvent("NOTIFICATION_TB_CM",
                            "NOTIFICATION_TB_CM", "NOTIFICATION_TB_CM");
                    EventLogger.logEvent(context, "NOTIFICATION_TB_CM", "NOTIFICATION_TB_CM");
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The background step does no work and returns null; onPostExecute then runs on
                // the main thread, and that is where the activity is started.
                new AsyncTask<String, String, String>() {
                    @Override
                    protected String doInBackground(String... strings) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                    	// Cleared before the activity starts, so the activity sees false. A fragment
                    	// detached meanwhile has no activity to start it from.
                    	AppConstants.notificationCleanerFlag = false;
                        if (isAdded()) {
                            startActivity(new Intent(getActivity(), NotificationCleanerActivity.class));
                        }
                    }
                }.execute();
                // The notification screen is started from onPostExecute, not from the shared call
                // below.
                return;

            default:
                // Ids other than the four cards start nothing.
                return;
        }

        startActivity(intent);
    }
}
