/*
 * Runs a bottom navigation bar of four tabs and swaps the page shown above it. onCreateView
 * inflates the bar, wires the four tab buttons to onClick and opens the tab named by the
 * "tab_frag" argument. onClick logs an analytics event, then calls selectTab only when the tapped
 * tab differs from currentTab. selectTab restyles every tab icon and label, sets the activity's
 * toolbar title and temperature icon, and updates the shared AppUtils.isHomeTab flag. It then
 * replaces whatever sits in R.id.frame_tab with a new page for that tab. The inflated bar is kept
 * in the static rootView, so selectTab works only after onCreateView has run, and it acts on the
 * most recently inflated bar.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.bottomtab;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import sta.phonecleaner.appcleanbooster.masterbattry.BaseActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.EventLogger;
import sta.phonecleaner.appcleanbooster.masterbattry.FreeAndroidCleaner;
import sta.phonecleaner.appcleanbooster.masterbattry.HomeActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;

/**
 * Each tab button registers this fragment as its click listener, so the base type must supply the
 * View.OnClickListener contract that onClick overrides.
 */
public class BottomTabFragment extends BaseTabFragment {
    private String logTag = "BottomTabFragment";
    /**
     * Built fresh by each selectTab call for tabs 1 to 4 and committed at the end of that same
     * call.
     */
    private FragmentTransaction transaction;
    /**
     * Holds the newest page instance. Every tab change creates a new object rather than reusing an
     * earlier one, so returning to a tab always starts a new page.
     */
    private Fragment currentFragment;
    /**
     * Set from getActivity in onCreateView, then overwritten by the parent passed to each
     * selectTab call. Resources and the fragment manager are read through it.
     */
    Activity activity;

    EventLogger tracker;
    /**
     * Static, so it is shared by every instance of this class and replaced on each inflation.
     * selectTab looks up all tab views through it, and would fail if called before any
     * onCreateView.
     */
    public static View rootView;

    /**
     * Holds the exact string last passed to selectTab. It stays empty until onCreateView's first
     * selectTab, so no tab id matches it before then.
     */
    String currentTab = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        rootView = inflater.inflate(R.layout.fragment_bottom_tab, container, false);
        activity = getActivity();

        tracker = new EventLogger();

        ((LinearLayout) rootView.findViewById(R.id.linear_home)).setOnClickListener(this);
        ((LinearLayout) rootView.findViewById(R.id.linear_security)).setOnClickListener(this);
        ((LinearLayout) rootView.findViewById(R.id.linear_freeup)).setOnClickListener(this);
        ((LinearLayout) rootView.findViewById(R.id.linear_toolbox)).setOnClickListener(this);

        // The fragment must be created with an arguments bundle. Without one, getArguments returns
        // null and this line throws.
        String startTab = getArguments().getString("tab_frag");

        // Concatenation turns a missing key into the text "null", which parseInt in selectTab
        // rejects with a NumberFormatException. A value of "2" opens Security directly.
        selectTab("" + startTab, activity);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View view) {
        // Each branch first reports the tap, then switches tabs only if the tapped tab is not the
        // one on screen.
        switch (view.getId()) {
            case R.id.linear_home:
                // Any exception thrown by the logging calls is caught and printed, so a logging
                // failure never stops the tab switch that follows.
                try {
                    FreeAndroidCleaner.getInstance().sendEvent("Bottom Tab Home Page", "Bottom Tab Home Page", "Bottom Tab Home Page");
                    EventLogger.logEvent(activity, "BOTTOM_TAB_HOME", "BOTTOM_TAB_HOME");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Re-tapping the shown tab only logs. With currentTab "1", a home tap records the
                // events and skips selectTab, so the home page is not rebuilt.
                if (!currentTab.equalsIgnoreCase("1"))
                    selectTab("1", activity);
                break;
            case R.id.linear_security:
                try {
                    EventLogger.logEvent(activity, "BOTTOM_TAB_SECURITY", "BOTTOM_TAB_SECURITY");
                    FreeAndroidCleaner.getInstance().sendEvent("Bottom Tab Security Page", "Bottom Tab Security Page", "Bottom Tab Security Page");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!currentTab.equalsIgnoreCase("2"))
                    selectTab("2", activity);
                break;
            case R.id.linear_freeup:
                try {
                    EventLogger.logEvent(activity, "BOTTOM_TAB_FREEUPSPACE", "BOTTOM_TAB_FREEUPSPACE");
                    FreeAndroidCleaner.getInstance().sendEvent("Bottom Tab More Space Page", "Bottom Tab More Space Page", "Bottom Tab More Space Page");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!currentTab.equalsIgnoreCase("3"))
                    selectTab("3", activity);
                break;
            case R.id.linear_toolbox:
                // Toolbox reports only through EventLogger; no FreeAndroidCleaner event is sent
                // for this tab.
                try {
                    EventLogger.logEvent(activity, "BOTTOM_TAB_TOOLBOX", "BOTTOM_TAB_TOOLBOX");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!currentTab.equalsIgnoreCase("4"))
                    selectTab("4", activity);
                break;
        }
    }


    // Tabs: 1 home, 2 security, 3 more space, 4 tools; any other number does nothing.
    public void selectTab(String tabId, Activity parent) {
        // Later resource lookups and the fragment manager use this parent, not necessarily the
        // activity the view was created in.
        activity = parent;
        // Stored before parsing, so an unknown number such as "7" still becomes currentTab even
        // though nothing is redrawn. The next tap on any tab then passes onClick's check.
        currentTab = tabId;
        // tabId must be a decimal integer, or a NumberFormatException is thrown. "01" parses to 1,
        // but currentTab then holds "01", so a later click on home still rebuilds it.
        switch (Integer.parseInt(tabId)) {
            case 1:
                // Static flag read elsewhere. Only tab 1 sets it true, and tabs 2 to 4 reset it to
                // false.
                AppUtils.isHomeTab = true;
                AppUtils.log(logTag, "HOME click home screen", AppConstants.DEBUG);
                ((ImageView) getActivity().findViewById(R.id.tv_tempreture)).setVisibility(View.VISIBLE);
                // HomeActivity.toolbarTitle is static and must already be set, or this line throws.
                // The other tabs set the same view.
                HomeActivity.toolbarTitle.setText(activity.getResources().getString(R.string.app_name));
                ((TextView) rootView.findViewById(R.id.tv_home)).setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(R.drawable.ic_btm_home_act), null, null);
                ((TextView) rootView.findViewById(R.id.tv_security)).setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(R.drawable.ic_btm_security), null, null);
                ((TextView) rootView.findViewById(R.id.tv_freeup)).setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(R.drawable.ic_btm_freeupspace), null, null);
                ((TextView) rootView.findViewById(R.id.tv_toolbox)).setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(R.drawable.ic_btm_toolbox), null, null);
                ((TextView) rootView.findViewById(R.id.tv_home)).setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                ((TextView) rootView.findViewById(R.id.tv_security)).setTextColor(activity.getResources().getColor(R.color.tab_btn_txt));
                ((TextView) rootView.findViewById(R.id.tv_freeup)).setTextColor(activity.getResources().getColor(R.color.tab_btn_txt));
                ((TextView) rootView.findViewById(R.id.tv_toolbox)).setTextColor(activity.getResources().getColor(R.color.tab_btn_txt));

                ((LinearLayout) rootView.findViewById(R.id.linear_security)).setOnClickListener(this);
                ((LinearLayout) rootView.findViewById(R.id.linear_freeup)).setOnClickListener(this);
                ((LinearLayout) rootView.findViewById(R.id.linear_toolbox)).setOnClickListener(this);
                // The same four-step pattern holds in every case. The selected tab gets its "_act"
                // icon and colorPrimary text, the other three get the plain icon and tab_btn_txt,
                // and the three other buttons are given this listener again.
                currentFragment = new HomeFragment();

                // Uses the activity's support fragment manager, so R.id.frame_tab must be
                // reachable from the activity's views. The parent must be a BaseActivity, or the
                // cast throws ClassCastException.
                transaction = ((BaseActivity) activity).getSupportFragmentManager().beginTransaction();
                // replace removes every fragment currently in R.id.frame_tab before adding the new
                // page, so only one tab page is attached at a time.
                transaction.replace(R.id.frame_tab, currentFragment);
                break;
            case 2:
                ((ImageView) getActivity().findViewById(R.id.tv_tempreture)).setVisibility(View.GONE);
                // The temperature icon in the activity is shown only on the home tab. Here and in
                // tabs 3 and 4 it is hidden.
                AppUtils.isHomeTab = false;
                HomeActivity.toolbarTitle.setText("Security");
                AppUtils.log(logTag, "Security click home screen", AppConstants.DEBUG);
                ((TextView) rootView.findViewById(R.id.tv_home)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_btm_home), null, null);
                ((TextView) rootView.findViewById(R.id.tv_security)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_btm_security_act), null, null);
                ((TextView) rootView.findViewById(R.id.tv_freeup)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_btm_freeupspace), null, null);
                ((TextView) rootView.findViewById(R.id.tv_toolbox)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_btm_toolbox), null, null);
                ((TextView) rootView.findViewById(R.id.tv_home)).setTextColor(activity.getResources().getColor(R.color.tab_btn_txt));
                ((TextView) rootView.findViewById(R.id.tv_security)).setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                ((TextView) rootView.findViewById(R.id.tv_freeup)).setTextColor(activity.getResources().getColor(R.color.tab_btn_txt));
                ((TextView) rootView.findViewById(R.id.tv_toolbox)).setTextColor(activity.getResources().getColor(R.color.tab_btn_txt));

                ((LinearLayout) rootView.findViewById(R.id.linear_home)).setOnClickListener(this);
                ((LinearLayout) rootView.findViewById(R.id.linear_freeup)).setOnClickListener(this);
                ((LinearLayout) rootView.findViewById(R.id.linear_toolbox)).setOnClickListener(this);

                // Security shows an AppUsageFragment in the tab frame.
                currentFragment = new AppUsageFragment();
                transaction = ((BaseActivity) activity).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_tab, currentFragment);
                break;
            case 3:
                AppUtils.isHomeTab = false;
                ((ImageView) getActivity().findViewById(R.id.tv_tempreture)).setVisibility(View.GONE);
                HomeActivity.toolbarTitle.setText("More Space");
                AppUtils.log(logTag, "More Space click home screen", AppConstants.DEBUG);

                ((TextView) rootView.findViewById(R.id.tv_home)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_btm_home), null, null);
                ((TextView) rootView.findViewById(R.id.tv_security)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_btm_security), null, null);
                ((TextView) rootView.findViewById(R.id.tv_freeup)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_btm_freeupspace_act), null, null);
                ((TextView) rootView.findViewById(R.id.tv_toolbox)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_btm_toolbox), null, null);
                ((TextView) rootView.findViewById(R.id.tv_home)).setTextColor(activity.getResources().getColor(R.color.tab_btn_txt));
                ((TextView) rootView.findViewById(R.id.tv_security)).setTextColor(activity.getResources().getColor(R.color.tab_btn_txt));
                ((TextView) rootView.findViewById(R.id.tv_freeup)).setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                ((TextView) rootView.findViewById(R.id.tv_toolbox)).setTextColor(activity.getResources().getColor(R.color.tab_btn_txt));

                ((LinearLayout) rootView.findViewById(R.id.linear_home)).setOnClickListener(this);
                ((LinearLayout) rootView.findViewById(R.id.linear_security)).setOnClickListener(this);
                ((LinearLayout) rootView.findViewById(R.id.linear_toolbox)).setOnClickListener(this);
                // Only this case places a FreeUpSpaceFragment, under the "More Space" title.
                currentFragment = new FreeUpSpaceFragment();
                transaction = ((BaseActivity) activity).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_tab, currentFragment);
                break;
            case 4:
                ((ImageView) getActivity().findViewById(R.id.tv_tempreture)).setVisibility(View.GONE);
                AppUtils.isHomeTab = false;
                HomeActivity.toolbarTitle.setText("Tools");
                AppUtils.log(logTag, "Tools click home screen", AppConstants.DEBUG);
                ((TextView) rootView.findViewById(R.id.tv_home)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_btm_home), null, null);
                ((TextView) rootView.findViewById(R.id.tv_security)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_btm_security), null, null);
                ((TextView) rootView.findViewById(R.id.tv_freeup)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_btm_freeupspace), null, null);
                ((TextView) rootView.findViewById(R.id.tv_toolbox)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_btm_toolbox_act), null, null);
                ((TextView) rootView.findViewById(R.id.tv_home)).setTextColor(activity.getResources().getColor(R.color.tab_btn_txt));
                ((TextView) rootView.findViewById(R.id.tv_security)).setTextColor(activity.getResources().getColor(R.color.tab_btn_txt));
                ((TextView) rootView.findViewById(R.id.tv_freeup)).setTextColor(activity.getResources().getColor(R.color.tab_btn_txt));
                ((TextView) rootView.findViewById(R.id.tv_toolbox)).setTextColor(activity.getResources().getColor(R.color.colorPrimary));

                ((LinearLayout) rootView.findViewById(R.id.linear_home)).setOnClickListener(this);
                ((LinearLayout) rootView.findViewById(R.id.linear_security)).setOnClickListener(this);
                ((LinearLayout) rootView.findViewById(R.id.linear_freeup)).setOnClickListener(this);

                // Tools places the same fragment type as tab 2, and differs from it only in title
                // and highlighted button.
                currentFragment = new AppUsageFragment();
                transaction = ((BaseActivity) activity).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_tab, currentFragment);
                break;
            default:
                // Returns before the commit, so an unknown tab leaves the screen, the styling and
                // the previous transaction object untouched.
                return;
        }

        // The single commit shared by the four cases. It is a plain commit, so calling selectTab
        // after the activity has saved its state throws IllegalStateException, and the page swap
        // happens asynchronously after this method returns.
        transaction.commit();

    }

}
