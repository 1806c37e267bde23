package sta.phonecleaner.appcleanbooster.masterbattry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start screen, the drawer of the home screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class StartAndDrawerTest {
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=sta.phonecleaner.appcleanbooster.masterbattry";

    @Test
    public void startScreenRatesInItsDialogAndOpensThePrivacyPolicy() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(0, ((ViewGroup) start.findViewById(R.id.fl_adplaceholder)).getChildCount());

        start.findViewById(R.id.btn_rate_us).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.confirm_button).performClick();
        Intent store = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(STORE_PAGE), store.getData());
        assertFalse(rate.isShowing());

        start.findViewById(R.id.btn_rate_us).performClick();
        rate = ShadowDialog.getLatestDialog();
        rate.onBackPressed();
        assertFalse(rate.isShowing());
        assertEquals(null, shadowOf(start).getNextStartedActivity());

        start.findViewById(R.id.btn_privacypolicy).performClick();
        Intent policy = shadowOf(start).getNextStartedActivity();
        assertEquals(Uri.parse(start.getString(R.string.privacy_policy)), policy.getData());
    }
}
