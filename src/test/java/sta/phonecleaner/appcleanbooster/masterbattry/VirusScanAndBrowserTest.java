/*
 * Robolectric tests for the Tools tab's virus scan and private browser and for the search box the
 * drawer installs as a home-screen shortcut. Each test opens HomeActivity, taps a tab or card
 * through toolsCard, then builds the next screen from the intent that was started. The scan runs
 * on the main looper's clock, which tick() advances in 100 ms steps with the Choreographer paused,
 * so the scan's endless animations cannot stall it. Browser checks read the loaded URL, back
 * navigation and clean-up from the WebView's shadow.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import sta.phonecleaner.appcleanbooster.masterbattry.shortcuts.BrowserActivityShortcut;
import sta.phonecleaner.appcleanbooster.masterbattry.toolbox_module.AfterScaningActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.toolbox_module.AntivirusActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.toolbox_module.PrivateBrowser;

/** The Tools tab's virus scan and private browser, and the browser's home-screen search box. */
@RunWith(RobolectricTestRunner.class)
public class VirusScanAndBrowserTest {
    /**
     * The application context, shared by the setup, the package manager registrations and the
     * network shadow.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void deviceHasRam() {
        // 4 GiB total and 1 GiB free; the home screen needs a total above 0.
        TestDevice.ram(context, 4L << 30, 1L << 30);
    }

    @Test
    public void theScanRunsToItsEndWhileWatchedAndHandsOffToTheOfferScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent toScan = toolsCard(home, R.id.cardview_scanning);
        // With no security suite installed, the scanning card opens the app's own
        // AntivirusActivity.
        assertEquals(AntivirusActivity.class.getName(), toScan.getComponent().getClassName());

        // The scan's images loop their animation for ever: frames wait while the count runs.
        ShadowChoreographer.setPaused(true);
        AntivirusActivity scan = Robolectric.buildActivity(AntivirusActivity.class, toScan).setup().get();
        // 50 steps is 5 s of looper time: the scan is still counting and has started nothing.
        tick(50);
        assertNull(shadowOf(scan).getNextStartedActivity());
        // 60 more steps make 11 s, by which point the scan has handed off to the offer screen and
        // finished.
        tick(60);
        Intent after = shadowOf(scan).getNextStartedActivity();
        assertEquals(AfterScaningActivity.class.getName(), after.getComponent().getClassName());
        assertTrue(after.getBooleanExtra("REDIRECTHOME", false));
        assertTrue(scan.isFinishing());

        AfterScaningActivity offer = Robolectric.buildActivity(AfterScaningActivity.class, after).setup().get();
        offer.findViewById(R.id.antivirus_purches_btn).performClick();
        // The purchase button opens an ACTION_VIEW link.
        assertEquals(Intent.ACTION_VIEW, shadowOf(offer).getNextStartedActivity().getAction());
        offer.onBackPressed();
        // Back on the offer screen, started with REDIRECTHOME set, starts HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(offer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withTheSecuritySuiteInstalledTheCardAndTheScanOpenTheSuite() {
        PackageInfo suite = new PackageInfo();
        suite.packageName = "com.wsandroid.suite";
        // The suite gets a package, a main activity and a MAIN/LAUNCHER filter so the package
        // manager can build its launch intent.
        shadowOf(context.getPackageManager()).installPackage(suite);
        ComponentName main = new ComponentName("com.wsandroid.suite", "com.wsandroid.suite.Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The card now starts the suite instead of the app's own scan.
        assertEquals("com.wsandroid.suite", toolsCard(home, R.id.cardview_scanning).getComponent().getPackageName());

        ShadowChoreographer.setPaused(true);
        AntivirusActivity scan = Robolectric.buildActivity(AntivirusActivity.class).setup().get();
        // 110 steps, 11 s, the same length of time that ends the scan above, here end it by
        // opening the suite.
        tick(110);
        assertEquals("com.wsandroid.suite", shadowOf(scan).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void theBrowserLoadsPagesAndSearchesAndKeepsNothingAfterItCloses() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent toBrowser = toolsCard(home, R.id.cardview_privatebrowser);
        // The controller is kept so the browser can be driven through pause, stop and destroy at
        // the end.
        ActivityController<PrivateBrowser> controller = Robolectric.buildActivity(PrivateBrowser.class, toBrowser).setup();
        PrivateBrowser browser = controller.get();
        WebView page = (WebView) browser.findViewById(R.id.webview_browser);
        EditText address = (EditText) browser.findViewById(R.id.edittext_address);

        address.setText("example.com/news");
        address.onEditorAction(2);
        assertEquals("http://example.com/news", shadowOf(page).getLastLoadedUrl());
        address.setText("cheap phone cases");
        address.onEditorAction(2);
        // Text with spaces becomes a search URL, each space turned into '+'.
        assertEquals("https://www.google.com/search?q=cheap+phone+cases", shadowOf(page).getLastLoadedUrl());

        shadowOf(page).setCanGoBack(true);
        browser.onBackPressed();
        // While the page can go back, back goes back one page and leaves the browser open.
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(browser.isFinishing());
        shadowOf(page).setCanGoBack(false);
        browser.onBackPressed();
        // Once it cannot, back finishes the browser.
        assertTrue(browser.isFinishing());

        CookieManager.getInstance().setCookie("http://example.com", "session=1");
        // The cookie is set first so its absence after destroy proves the browser removed it.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(page).wasClearHistoryCalled());
        assertTrue(shadowOf(page).wasClearCacheCalled());
        assertTrue(shadowOf(page).wasClearFormDataCalled());
        assertNull(CookieManager.getInstance().getCookie("http://example.com"));
    }

    @Test
    public void theDrawersShortcutOpensTheSearchBoxWhichSearchesInTheBrowser() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.nav_privatebrowser).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The last broadcast is taken because other broadcasts may have been sent before the
        // shortcut install.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(BrowserActivityShortcut.class.getName(), shortcut.getComponent().getClassName());
        // The launcher starts the shortcut from outside the app, so its activity must be exported.
        assertTrue(context.getPackageManager().getActivityInfo(shortcut.getComponent(), 0).exported);

        BrowserActivityShortcut box = Robolectric.buildActivity(BrowserActivityShortcut.class, shortcut).setup().get();
        EditText input = (EditText) box.findViewById(R.id.edittextSearch);
        input.setText("battery tips");
        // A search passes the raw text to PrivateBrowser in the SEARCHTEXT extra and finishes the
        // box.
        input.onEditorAction(3);
        Intent toBrowser = shadowOf(box).getNextStartedActivity();
        assertEquals(PrivateBrowser.class.getName(), toBrowser.getComponent().getClassName());
        assertEquals("battery tips", toBrowser.getStringExtra("SEARCHTEXT"));
        assertTrue(box.isFinishing());

        PrivateBrowser browser = Robolectric.buildActivity(PrivateBrowser.class, toBrowser).setup().get();
        // The browser turns SEARCHTEXT into the same search URL as typed text.
        assertEquals("https://www.google.com/search?q=battery+tips",
                shadowOf((WebView) browser.findViewById(R.id.webview_browser)).getLastLoadedUrl());
    }

    @Test
    public void theSearchBoxRefusesEmptyTextAndWorksOnlyOnline() {
        BrowserActivityShortcut box = Robolectric.buildActivity(BrowserActivityShortcut.class).setup().get();
        EditText input = (EditText) box.findViewById(R.id.edittextSearch);
        input.setText("");
        input.onEditorAction(3);
        // Empty text is refused with a dialog while the default network is still up, so emptiness
        // is checked without going offline.
        assertEquals("Cannot be empty !", dialogTitle());

        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        input.setText("news");
        input.onEditorAction(3);
        assertEquals("No internet connection !", dialogTitle());
        assertNull(shadowOf(box).getNextStartedActivity());
        // Neither refusal starts anything or closes the box.
        assertFalse(box.isFinishing());
    }

    private static String dialogTitle() {
        // Reads the title of the newest dialog, which must still be showing; alertTitle is
        // AppCompat's id, so the dialog has to be an AppCompat alert.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** Runs the scan's count, one 100 ms step at a time. */
    private static void tick(int steps) {
        // Each step runs the main looper's tasks due within the next 100 ms, so 10 steps advance 1
        // s.
        for (int i = 0; i < steps; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Opens the Tools tab and taps one of its cards; returns what it started. */
    private static Intent toolsCard(HomeActivity home, int card) {
        home.findViewById(R.id.linear_toolbox).performClick();
        // Idling after each click lets the tab switch finish before its card is tapped; the result
        // is null if the card started nothing.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }
}
