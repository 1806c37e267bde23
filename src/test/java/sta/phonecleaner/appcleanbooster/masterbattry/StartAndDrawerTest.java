/*
 * Robolectric tests that tap through the start screen, the home screen's drawer and the screens
 * the drawer opens, then check the intents, dialogs, toasts, notifications and preferences that
 * result. Every test begins from the state set in the @Before method. Started activities are read
 * one at a time through next(), which consumes each intent, and each later screen is built from
 * the intent its opener sent. The share and clipboard helpers are static and package-visible, so
 * the refer screen and the drawer are held to the same checks.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;
import sta.phonecleaner.appcleanbooster.masterbattry.shortcuts.OneTapBoost;
import sta.phonecleaner.appcleanbooster.masterbattry.toolbox_module.PrivateBrowser;

/** The start screen, the drawer of the home screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class StartAndDrawerTest {
    /**
     * The app's store listing: the rate dialog, the drawer's web fallback, the copy button and
     * every share button must carry exactly this text.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=sta.phonecleaner.appcleanbooster.masterbattry";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * 4L << 30 is 4 GiB total and 1L << 30 is 1 GiB free; both and the opened mark are set before
     * any activity is built, so every screen sees them from its first lifecycle call.
     */
    @Before
    public void appWasOpenedOnADeviceWithRam() {
        TestDevice.ram(context, 4L << 30, 1L << 30);
        PreferenceStore.markAppOpened(context);
    }

    /**
     * setup() runs create, start and resume, so the drawer's views can be clicked as soon as this
     * returns.
     */
    private HomeActivity openHome() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Removes and returns the oldest intent the activity started that no check has read yet, or
     * null when there is none, so two calls see two different starts.
     */
    private static Intent next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startScreenRatesInItsDialogAndOpensThePrivacyPolicy() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The ad placeholder is still empty, with no child views, once the start screen has
        // finished setup.
        assertEquals(0, ((ViewGroup) start.findViewById(R.id.fl_adplaceholder)).getChildCount());

        start.findViewById(R.id.btn_rate_us).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // Confirming must both open the store page and dismiss the dialog.
        rate.findViewById(R.id.confirm_button).performClick();
        Intent store = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(STORE_PAGE), store.getData());
        assertFalse(rate.isShowing());

        start.findViewById(R.id.btn_rate_us).performClick();
        rate = ShadowDialog.getLatestDialog();
        // Backing out dismisses the dialog; null proves nothing started, because the store intent
        // above was already consumed.
        rate.onBackPressed();
        assertFalse(rate.isShowing());
        assertEquals(null, shadowOf(start).getNextStartedActivity());

        start.findViewById(R.id.btn_privacypolicy).performClick();
        Intent policy = shadowOf(start).getNextStartedActivity();
        // The policy link comes from the privacy_policy string resource, not from a constant in
        // the code.
        assertEquals(Uri.parse(start.getString(R.string.privacy_policy)), policy.getData());
    }

    @Test
    public void drawerSettingsPostTheOngoingNotificationAndBothSwitchSetsStoreTheReminders() {
        HomeActivity home = openHome();
        home.findViewById(R.id.nav_settings).performClick();
        Intent toSettings = next(home);
        assertEquals(NotificationSettings.class.getName(), toSettings.getComponent().getClassName());
        // Built from the intent the drawer sent, so any extras it carries reach the settings
        // screen.
        NotificationSettings settings = Robolectric.buildActivity(NotificationSettings.class, toSettings).setup().get();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first click on the hide switch posts notification id 156 with FLAG_ONGOING_EVENT
        // set, which the check below reads.
        settings.findViewById(R.id.switch_noti_hide).performClick();
        Notification ongoing = shadowOf(manager).getNotification(156);
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The RemoteViews are inflated into a throwaway FrameLayout parent so their buttons become
        // real views that can be clicked.
        ViewGroup shown = (ViewGroup) ongoing.contentView.apply(context, new FrameLayout(context));
        // buttons[i] must open opened[i]; these clicks are recorded on the application's shadow,
        // not on the settings screen's, so that is where the intent is read.
        int[] buttons = {R.id.t_one, R.id.t_two, R.id.t_three, R.id.t_four, R.id.close_btn};
        Class<?>[] opened = {JunkScanActivity.class, OneTapBoost.class, BlankScreen.class, PrivateBrowser.class, NotificationSettings.class};
        for (int i = 0; i < buttons.length; i++) {
            shown.findViewById(buttons[i]).performClick();
            assertEquals(opened[i].getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
        shown.findViewById(R.id.t_five).performClick();
        // t_five opens the system settings by action rather than by class name.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // A second click on the same switch cancels the notification, so id 156 then resolves to
        // null.
        settings.findViewById(R.id.switch_noti_hide).performClick();
        assertEquals(null, shadowOf(manager).getNotification(156));

        // Both sets of four switches write the keys that NotificationIntentService reads.
        String[] keys = {"NOTI_JUNK", "NOTI_BOOST", "NOTI_DUP", "NOTI_SPACE"};
        // switches and keys pair by index, so switch 3 writes NOTI_DUP.
        int[] switches = {R.id.noti_child_switch1, R.id.noti_child_switch2, R.id.noti_child_switch3, R.id.noti_child_switch4};
        PreferenceStore prefs = new PreferenceStore(context);
        // For NOTI_JUNK: checked at start, the settings click writes false, the home copy (still
        // checked) unchecks and writes false again, and its second click writes true.
        for (int i = 0; i < 4; i++) {
            assertTrue(((SwitchCompat) settings.findViewById(switches[i])).isChecked());
            settings.findViewById(switches[i]).performClick();
            assertFalse(prefs.getBoolean(keys[i]));
            home.findViewById(switches[i]).performClick();
            assertFalse(prefs.getBoolean(keys[i]));
            home.findViewById(switches[i]).performClick();
            assertTrue(prefs.getBoolean(keys[i]));
        }
    }

    @Test
    public void blankScreenClosesOnATap() {
        BlankScreen blank = Robolectric.buildActivity(BlankScreen.class).setup().get();
        ((ViewGroup) blank.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // A tap on the content's first child finishes the screen.
        assertTrue(blank.isFinishing());
    }

    @Test
    public void feedbackMailsTheTextAndAboutShowsNameVersionAndPolicy() {
        HomeActivity home = openHome();
        home.findViewById(R.id.nav_feedback).performClick();
        // The feedback screen is built from the intent the drawer item started.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, next(home)).setup().get();
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("Scan is slow");
        // Send puts the typed text into EXTRA_TEXT of an ACTION_SENDTO mailto intent addressed to
        // the feedback_email resource.
        feedback.findViewById(R.id.btn_send).performClick();
        Intent mail = next(feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:" + feedback.getString(R.string.feedback_email)), mail.getData());
        assertEquals("Scan is slow", mail.getStringExtra(Intent.EXTRA_TEXT));

        home.findViewById(R.id.nav_aboutus).performClick();
        AboutusActivity about = Robolectric.buildActivity(AboutusActivity.class, next(home)).setup().get();
        assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.tv_app_name)).getText().toString());
        // The version text is checked as a literal, so it must change with the app's version.
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.tv_privacy_policy).performClick();
        assertEquals(Uri.parse(about.getString(R.string.privacy_policy)), next(about).getData());
    }

    @Test
    public void emptyFeedbackIsRefusedWithAToast() {
        // Built with no intent; "   " is whitespace only and counts as empty.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("   ");
        feedback.findViewById(R.id.btn_send).performClick();
        assertEquals(null, next(feedback));
        // Nothing starts, and the refusal is shown as a toast holding the feedback_empty string.
        assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
    }

    /** Each share button sends the store link: Facebook's web sharer, a tweet, WhatsApp and the share sheet. */
    static void assertSharesTheStoreLink(Activity activity, int facebook, int twitter, int whatsapp, int share) {
        // A package with the WhatsApp name is installed first so that button finds the app on the
        // device.
        PackageInfo whatsappApp = new PackageInfo();
        whatsappApp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsappApp);

        activity.findViewById(facebook).performClick();
        // The store link is appended to the sharer URL as is, without URL encoding.
        assertEquals(Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + STORE_PAGE), next(activity).getData());
        activity.findViewById(twitter).performClick();
        // Only the host and the url parameter are checked, so other parameters such as the tweet
        // text may change freely.
        Uri tweet = next(activity).getData();
        assertEquals("twitter.com", tweet.getHost());
        assertEquals(STORE_PAGE, tweet.getQueryParameter("url"));
        activity.findViewById(whatsapp).performClick();
        // The WhatsApp and share buttons wrap their intent in a chooser, so the real intent is
        // read from EXTRA_INTENT.
        Intent toWhatsapp = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", toWhatsapp.getPackage());
        // endsWith lets the message put text before the link.
        assertTrue(toWhatsapp.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE_PAGE));
        activity.findViewById(share).performClick();
        Intent sent = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(STORE_PAGE, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Reads the first item of the primary clip; with an empty clipboard getPrimaryClip() returns
     * null and this throws.
     */
    static String clipboardText(Context context) {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void referSharesAndCopiesTheStoreLinkAsTheDrawerDoes() {
        HomeActivity home = openHome();
        // The nav_rateus item opens ReferActivity.
        home.findViewById(R.id.nav_rateus).performClick();
        ReferActivity refer = Robolectric.buildActivity(ReferActivity.class, next(home)).setup().get();
        assertSharesTheStoreLink(refer, R.id.results_facebook, R.id.results_twitter, R.id.results_whatsapp, R.id.results_share);
        // Copy writes the store link alone onto the clipboard.
        refer.findViewById(R.id.btn_copy).performClick();
        assertEquals(STORE_PAGE, clipboardText(refer));
    }

    @Test
    public void drawerRatesInTheStoreAppOrItsWebPageAndItsIconsShare() {
        HomeActivity home = openHome();
        // The drawer's four icons must behave exactly like the refer screen's buttons.
        assertSharesTheStoreLink(home, R.id.facebook_link, R.id.twitter_link, R.id.whatsapp_link, R.id.share_link);

        home.findViewById(R.id.nav_rate).performClick();
        assertEquals(Uri.parse("market://details?id=" + home.getPackageName()), next(home).getData());
        // With no store app only a browser opens the link.
        ResolveInfo browser = new ResolveInfo();
        // A browser is registered for the web page only; the market intent still resolves to
        // nothing.
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "com.browser.Main";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)), browser);
        // From here a start that nothing resolves fails, so the second tap cannot open the market
        // link and starts the web page instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        home.findViewById(R.id.nav_rate).performClick();
        assertEquals(Uri.parse(STORE_PAGE), next(home).getData());
    }
}
