/*
 * Checks the result screen reached after a clean and the rate dialog it may show. resultAfter
 * follows the real path: JunkDeleteAnimationScreen is started with a TYPE and DATA, three fake
 * seconds pass until it starts CpuCoolerResultActivity, and three more pass after that screen is
 * set up so a delayed dialog can show. Shown dialogs are counted through ShadowDialog. RATED_AT in
 * PreferenceStore holds the decline time as a millisecond string, and that string decides whether
 * a day has passed.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;

/** The result screen's own actions: share, copy, rate, and the daily rate dialog after a junk clean. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreenActionsTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = new PreferenceStore(context);

    @Before
    public void appWasOpened() {
        PreferenceStore.markAppOpened(context);
    }

    /** The result screen as the clean's closing animation opens it, 3 s after it shows. */
    private CpuCoolerResultActivity resultAfter(String type) {
        Intent clean = new Intent(context, JunkDeleteAnimationScreen.class).putExtra("TYPE", type).putExtra("DATA", "12.5 MB");
        JunkDeleteAnimationScreen animation = Robolectric.buildActivity(JunkDeleteAnimationScreen.class, clean).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent toResult = shadowOf(animation).getNextStartedActivity();
        assertEquals(CpuCoolerResultActivity.class.getName(), toResult.getComponent().getClassName());
        CpuCoolerResultActivity result = Robolectric.buildActivity(CpuCoolerResultActivity.class, toResult).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return result;
    }

    private int dialogsShown() {
        return ShadowDialog.getShownDialogs().size();
    }

    @Test
    public void junkResultAsksForARatingAndItsButtonsShareCopyAndRate() {
        CpuCoolerResultActivity result = resultAfter("JUNK");
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.btn_no_thanks).performClick();
        assertFalse(rate.isShowing());

        StartAndDrawerTest.assertSharesTheStoreLink(result, R.id.result_facebook, R.id.result_twitter, R.id.result_whatsapp, R.id.result_share);
        result.findViewById(R.id.btn_copy).performClick();
        // Copy puts the store page link for this package id on the clipboard, and rate opens the
        // market: URI with the same id.
        assertEquals("https://play.google.com/store/apps/details?id=" + result.getPackageName(), StartAndDrawerTest.clipboardText(result));
        result.findViewById(R.id.rateus_btn).performClick();
        assertEquals(Uri.parse("market://details?id=" + result.getPackageName()), shadowOf(result).getNextStartedActivity().getData());
    }

    @Test
    public void rateDialogShowsAfterJunkOnlyOnceADayUntilRated() {
        // Counts are compared with the dialogs already recorded before this test, so dialogs shown
        // earlier do not matter.
        int shown = dialogsShown();
        resultAfter("BOOST");
        // A BOOST result raises no dialog.
        assertEquals(shown, dialogsShown());

        resultAfter("JUNK");
        assertEquals(shown + 1, dialogsShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no_thanks).performClick();
        // Declining stores the current time in RATED_AT, so a JUNK result within the same day
        // shows nothing.
        long declinedAt = Long.parseLong(prefs.getString("RATED_AT"));
        assertTrue(System.currentTimeMillis() - declinedAt < DAY);
        resultAfter("JUNK");
        assertEquals(shown + 1, dialogsShown());

        // Moving RATED_AT back one day and one minute, now minus 86,460,000 ms, makes the next
        // JUNK result show the dialog again.
        prefs.putString("RATED_AT", "" + (System.currentTimeMillis() - DAY - 60000));
        CpuCoolerResultActivity result = resultAfter("JUNK");
        assertEquals(shown + 2, dialogsShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rate_us).performClick();
        // Rating leaves RATED2 false, yet it opens the market listing.
        assertFalse(prefs.getBoolean("RATED2"));
        assertEquals(Uri.parse("market://details?id=" + result.getPackageName()), shadowOf(result).getNextStartedActivity().getData());

        // With RATED_AT cleared, a JUNK result shows no dialog.
        prefs.putString("RATED_AT", null);
        resultAfter("JUNK");
        assertEquals(shown + 2, dialogsShown());
    }
}
