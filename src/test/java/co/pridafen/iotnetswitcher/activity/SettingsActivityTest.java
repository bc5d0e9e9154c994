/*
 * Robolectric tests of the settings screen's language spinner, mail button and ad-free purchase
 * through PayPal. A language pick is checked both as the saved "language" preference and as the
 * mail button's text. The purchase test hands canceled, failed and paid results back to the
 * activity, and checks that only a paid result sets "isAdFree", both locally and under users/<uid>
 * in the database.
 */
package co.pridafen.iotnetswitcher.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import co.pridafen.iotnetswitcher.Devices;
import co.pridafen.iotnetswitcher.R;

import com.google.firebase.database.FirebaseDatabase;
import com.paypal.android.MEP.PayPalActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule
    public final Devices devices = new Devices();

    /**
     * Position 0 is "hu" and 1 is "en"; idling the main looper lets the spinner deliver the
     * selection to its listener before the caller checks.
     */
    private static void pickLanguage(ActivityController<SettingsActivity> settings, int position) {
        ((Spinner) settings.get().findViewById(R.id.languageSpinner)).setSelection(position);
        shadowOf(getMainLooper()).idle();
    }

    private static String mailButton(ActivityController<SettingsActivity> settings) {
        return ((Button) settings.get().findViewById(R.id.sendMailButton)).getText().toString();
    }

    // The PayPal button is added from a background thread through runOnUiThread.
    private static RelativeLayout payPalLayout(SettingsActivity settings) throws InterruptedException {
        RelativeLayout layout = settings.findViewById(R.id.ppLayout);
        // Up to 50 rounds of 20 ms, about a second, each idling the main looper so work posted
        // from the other thread can run; the layout is returned even if it is still empty.
        for (int i = 0; i < 50 && layout.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        return layout;
    }

    @Test
    public void languagePickedInTheSpinnerShows() {
        // setup() runs create, start, postCreate and resume, then makes the activity visible.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        assertEquals("Write to the author", mailButton(settings));

        pickLanguage(settings, 0);
        assertEquals("hu", Devices.prefs().getString("language", ""));
        assertEquals("Írjon a szerzőnek", mailButton(settings));

        pickLanguage(settings, 1);
        assertEquals("en", Devices.prefs().getString("language", ""));
        assertEquals("Write to the author", mailButton(settings));
    }

    @Test
    public void sendMailOpensAMailChooser() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.findViewById(R.id.sendMailButton).performClick();

        // Only the chooser, the SENDTO action and the mailto scheme are checked, not an address.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void adFreePurchaseIsStoredOnlyWhenPaid() throws Exception {
        // With nobody signed in, no PayPal button appears even after the full wait.
        assertEquals(0, payPalLayout(Robolectric.setupActivity(SettingsActivity.class)).getChildCount());
        String uid = Devices.signIn("paying-user");
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);

        payPalLayout(settings).getChildAt(0).performClick();
        // Robolectric records the checkout intent instead of starting it, so it is run by hand in
        // PayPalActivity, which here sets RESULT_CANCELED and finishes in onCreate, and that
        // result is handed back below.
        Intent checkout = shadowOf(settings).getNextStartedActivityForResult().intent;
        PayPalActivity payPal = Robolectric.buildActivity(PayPalActivity.class, checkout).create().get();
        assertTrue(payPal.isFinishing());
        shadowOf(settings).receiveResult(checkout, shadowOf(payPal).getResultCode(), shadowOf(payPal).getResultIntent());
        assertEquals("Payment canceled", ShadowToast.getTextOfLatestToast());
        // Result code 2 with an ERROR_ID extra must produce the failure toast naming E1.
        shadowOf(settings).receiveResult(checkout, 2, new Intent().putExtra("com.paypal.android.ERROR_ID", "E1"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Payment failed: E1"));
        // Neither result wrote the flag at all, not even false.
        assertFalse(Devices.prefs().contains("isAdFree"));

        // RESULT_OK with a pay key stores isAdFree both in preferences and in the database under
        // users/<uid>.
        shadowOf(settings).receiveResult(checkout, Activity.RESULT_OK, new Intent().putExtra("com.paypal.android.PAY_KEY", "K1"));
        assertTrue(Devices.prefs().getBoolean("isAdFree", false));
        assertEquals(Boolean.TRUE, Devices.read(FirebaseDatabase.getInstance().getReference().child("users").child(uid)
                .child("isAdFree")).getValue(Boolean.class));
    }
}
