/*
 * Robolectric tests that store switches through the Devices rule, start the launcher activity,
 * then tap rows, expand a colour row and touch its gradient views. Each test checks one or more of
 * three outcomes: the URL paths the rule records in requests, the state and colour saved to
 * Devices.stored(), and what is shown, such as the bulb icon or the ad banner. Switches are stored
 * before launch because the activity reads them, and polls their status, while it starts.
 */
package co.pridafen.iotnetswitcher.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import co.pridafen.iotnetswitcher.Devices;
import co.pridafen.iotnetswitcher.R;
import co.pridafen.iotnetswitcher.model.Kapcsolo;
import co.pridafen.iotnetswitcher.view.GradientView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final Devices devices = new Devices();

    /**
     * Goes through the package's launcher intent, so this starts whichever activity the manifest
     * marks as launcher; the cast to MainActivity fails if that is another class.
     */
    private MainActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Devices.<MainActivity>start(launcher).get();
    }

    /**
     * Lamp ("1") has on and off URLs; Strip ("2") also has a colour URL whose trailing slash takes
     * the hex colour. Neither has a status URL, so launch sends nothing and requests holds only
     * the test's own taps.
     */
    private void storeTwo() {
        Devices.store(Devices.kapcsolo(1, "Lamp", false, devices.url("/lamp/on"), devices.url("/lamp/off"), "", ""),
                Devices.kapcsolo(2, "Strip", true, devices.url("/strip/on"), devices.url("/strip/off"), devices.url("/strip/color/"), ""));
    }

    /**
     * Scans only laid-out rows and skips those without a switchLabel; fails with the name instead
     * of returning null.
     */
    private View row(MainActivity main, String name) {
        ExpandableListView list = main.findViewById(R.id.exListLayout);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.switchLabel);
            if (label != null && label.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void startListsStoredSwitchesWithBannerAndMenu() {
        storeTwo();
        MainActivity main = launch();

        ExpandableListView list = main.findViewById(R.id.exListLayout);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        row(main, "Lamp");
        row(main, "Strip");
        AdView adView = main.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, adView.getVisibility());
        // AdView here is a TextView showing the request's keywords, so the activity's ad request
        // must carry one containing "arduino".
        assertTrue(adView.getText().toString().contains("arduino"));
        Menu menu = ((Toolbar) main.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        assertEquals("Login", menu.findItem(R.id.menu_login).getTitle().toString());
        // Robolectric records the intent instead of opening AboutActivity.
        shadowOf(main).clickMenuItem(R.id.menu_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void plainRowSwitchesOnThenOff() {
        storeTwo();
        MainActivity main = launch();

        // The first tap on the off Lamp sends only its on URL and saves state true under "1".
        row(main, "Lamp").performClick();
        assertEquals(Collections.singletonList("/lamp/on"), devices.requests);
        assertTrue(Devices.stored().get("1").isState());
        // This same view is checked again after the second tap, so its drawable must change in
        // place.
        ImageButton bulb = row(main, "Lamp").findViewById(R.id.imageButton);
        // getCreatedFromResId names the resource the drawable was loaded from.
        assertEquals(R.mipmap.onbulb, shadowOf(bulb.getDrawable()).getCreatedFromResId());

        row(main, "Lamp").performClick();
        assertEquals(Arrays.asList("/lamp/on", "/lamp/off"), devices.requests);
        assertFalse(Devices.stored().get("1").isState());
        assertEquals(R.mipmap.offbulb, shadowOf(bulb.getDrawable()).getCreatedFromResId());
    }

    /**
     * Sends a lone ACTION_UP at (x, 1), with no ACTION_DOWN first; idling the main looper then
     * lets posted work finish before the caller asserts.
     */
    private void touch(View view, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        shadowOf(getMainLooper()).idle();
    }

    // Taps the group row, as a person does to open it, and gives the row under it.
    private View expand(MainActivity main, String name) {
        ExpandableListView list = main.findViewById(R.id.exListLayout);
        View group = row(main, name);
        // The second argument is a flat position, the index among laid-out children plus
        // getFirstVisiblePosition: the second visible row with 3 rows scrolled off is 1 + 3 = 4.
        list.performItemClick(group, list.indexOfChild(group) + list.getFirstVisiblePosition(), 0);
        shadowOf(getMainLooper()).idle();
        return childOf(main, name);
    }

    /**
     * The view after the group row is its first child only while the group is expanded.
     */
    private View childOf(MainActivity main, String name) {
        ExpandableListView list = main.findViewById(R.id.exListLayout);
        return list.getChildAt(list.indexOfChild(row(main, name)) + 1);
    }

    @Test
    public void rgbRowSwitchesAndSendsThePickedColour() {
        storeTwo();
        MainActivity main = launch();

        expand(main, "Strip").findViewById(R.id.rgbSwitchLayout).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Collections.singletonList("/strip/on"), devices.requests);
        assertTrue(Devices.stored().get("2").isState());

        View child = childOf(main, "Strip");
        GradientView top = child.findViewById(R.id.top);
        GradientView bottom = child.findViewById(R.id.bottom);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // x = 0 on the top view and full width on the bottom view must give red, sent as "ff0000"
        // after the colour URL and stored with full alpha as 0xFFFF0000.
        touch(top, 0);
        touch(bottom, bottom.getWidth());
        assertEquals("/strip/color/ff0000", devices.requests.get(1));
        assertEquals(0xFFFF0000, Devices.stored().get("2").getColor());

        child.findViewById(R.id.rgbSwitchLayout).performClick();
        assertEquals("/strip/off", devices.requests.get(2));
        assertFalse(Devices.stored().get("2").isState());
    }

    @Test
    public void expandedRgbRowShowsTheSavedColour() {
        Kapcsolo strip = Devices.kapcsolo(2, "Strip", true, "", "", devices.url("/strip/color/"), "");
        strip.setState(true);
        strip.setColor(0xFF00FF00);
        Devices.store(strip);
        MainActivity main = launch();

        GradientView bottom = expand(main, "Strip").findViewById(R.id.bottom);
        // Only the bottom view is touched, yet green is sent, so the expanded row must start from
        // the saved colour 0xFF00FF00.
        touch(bottom, bottom.getWidth());
        assertEquals(Collections.singletonList("/strip/color/00ff00"), devices.requests);
    }

    @Test
    public void statusPollStoresEachAnswer() {
        // The rule answers these paths; the padded " On\n" checks that whitespace around an answer
        // does not matter.
        devices.answers.put("/on", " On\n");
        devices.answers.put("/off", "0");
        Kapcsolo wasOn = Devices.kapcsolo(2, "B", false, "", "", "", devices.url("/off"));
        Kapcsolo failing = Devices.kapcsolo(3, "C", false, "", "", "", devices.url("/missing"));
        Kapcsolo noStatus = Devices.kapcsolo(4, "D", false, "", "", "", "");
        wasOn.setState(true);
        failing.setState(true);
        noStatus.setState(true);
        Devices.store(Devices.kapcsolo(1, "A", false, "", "", "", devices.url("/on")), wasOn, failing, noStatus);

        launch();

        // A goes on from "On", B goes off from "0", C keeps its state because its /missing path
        // has no answer set, and D is never polled: four switches, three requests.
        assertTrue(Devices.stored().get("1").isState());
        assertFalse(Devices.stored().get("2").isState());
        assertTrue(Devices.stored().get("3").isState());
        assertTrue(Devices.stored().get("4").isState());
        assertEquals(3, devices.requests.size());
    }

    @Test
    public void bannerHidesWhenAdFreeLocallyOrInTheDatabase() {
        Devices.prefs().edit().putBoolean("isAdFree", true).commit();
        assertEquals(View.GONE, launch().findViewById(R.id.adView).getVisibility());

        Devices.prefs().edit().putBoolean("isAdFree", false).commit();
        String uid = Devices.signIn("banner-user");
        MainActivity main = launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        // The in-memory database here calls listeners on the writing thread, so the banner hides
        // with no looper idle, and the flag is also copied to preferences.
        FirebaseDatabase.getInstance().getReference().child("users").child(uid)
                .updateChildren(Collections.<String, Object>singletonMap("isAdFree", true));
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        assertTrue(Devices.prefs().getBoolean("isAdFree", false));
    }
}
