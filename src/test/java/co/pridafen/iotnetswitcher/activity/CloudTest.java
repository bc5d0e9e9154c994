/*
 * Runs the Firebase-backed flows end to end inside Robolectric. It covers sign-in and sign-out
 * through MainActivity's menu, and the sign-in gate on export and import. It also covers an export
 * that writes this phone's switches under its device id, and an import that replaces the local
 * switches with one chosen phone's. The Devices rule signs out before each test, so a test that
 * needs a user calls Devices.signIn itself and uses Devices.read to see what an activity wrote.
 */
package co.pridafen.iotnetswitcher.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.pridafen.iotnetswitcher.Devices;
import co.pridafen.iotnetswitcher.R;
import co.pridafen.iotnetswitcher.model.Kapcsolo;
import co.pridafen.iotnetswitcher.model.PhoneDevice;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, and saving and loading the switches through the database. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    @Rule
    public final Devices devices = new Devices();

    private static DatabaseReference devList(String uid) {
        // The parent of every saved phone for that uid, one child per phone.
        return FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("devList");
    }

    private static String loginTitle(ActivityController<MainActivity> main) {
        // Cycles MainActivity through pause and resume and idles, so the title is read after the
        // resume's work; it is expected to read Login or Logout according to the current user.
        main.pause().resume();
        shadowOf(getMainLooper()).idle();
        // The menu sits on the support action bar's toolbar, found by the appcompat id.
        Toolbar bar = main.get().findViewById(android.support.v7.appcompat.R.id.action_bar);
        return bar.getMenu().findItem(R.id.menu_login).getTitle().toString();
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void signInThroughTheMenuThenSignOut() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.menu_login);
        GoogleSignInActivity signIn = Devices.<GoogleSignInActivity>start(shadowOf(main.get()).getNextStartedActivity()).get();
        // With nobody signed in, only the sign-in button shows.
        assertEquals(View.GONE, signIn.findViewById(R.id.signOutButton).getVisibility());

        click(signIn.findViewById(R.id.signInButton));
        // The intent that the sign-in click sent out for a result; it is answered twice below.
        Intent request = shadowOf(signIn).getNextStartedActivityForResult().intent;
        // A cancelled picker leaves the screen open.
        shadowOf(signIn).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertFalse(signIn.isFinishing());
        // An OK answer carrying an idToken extra goes through to Firebase and finishes the screen.
        shadowOf(signIn).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("idToken", "menu-user"));
        assertTrue(signIn.isFinishing());
        // MainActivity now offers Logout.
        assertEquals("Logout", loginTitle(main));

        shadowOf(main.get()).clickMenuItem(R.id.menu_login);
        signIn = Devices.<GoogleSignInActivity>start(shadowOf(main.get()).getNextStartedActivity()).get();
        // Sign-out swaps the buttons back on the same screen, and MainActivity returns to Login.
        click(signIn.findViewById(R.id.signOutButton));
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.signInButton).getVisibility());
        assertEquals("Login", loginTitle(main));
    }

    @Test
    public void saveAndImportNeedASignedInUser() {
        // No user is signed in here, so each screen starts GoogleSignInActivity straight away.
        ExportActivity export = Robolectric.setupActivity(ExportActivity.class);
        assertEquals(GoogleSignInActivity.class.getName(), shadowOf(export).getNextStartedActivity().getComponent().getClassName());
        ImportActivity imports = Robolectric.setupActivity(ImportActivity.class);
        assertEquals(GoogleSignInActivity.class.getName(), shadowOf(imports).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveWritesThisPhonesSwitches() {
        String uid = Devices.signIn("export-user");
        Devices.store(Devices.kapcsolo(1, "Lamp", false, "", "", "", ""), Devices.kapcsolo(2, "Fan", false, "", "", "", ""));
        ExportActivity export = Robolectric.setupActivity(ExportActivity.class);

        click(export.findViewById(R.id.exportButton));

        // The key under which the export is expected to have saved this phone.
        String androidId = "" + Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        PhoneDevice saved = Devices.read(devList(uid).child(androidId)).getValue(PhoneDevice.class);
        // Both stored switches arrive, keyed by id just as they are locally.
        assertEquals(2, saved.getKapcsoloList().size());
        assertEquals("Lamp", saved.getKapcsoloList().get("1").getName());
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the done dialog returns to MainActivity and closes the export screen.
        click(done.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(MainActivity.class.getName(), shadowOf(export).getNextStartedActivity().getComponent().getClassName());
        assertTrue(export.isFinishing());
    }

    @Test
    public void importReplacesTheSwitchesWithThePickedDevices() {
        String uid = Devices.signIn("import-user");
        // Two phones keyed by their names, each with one switch of id 5 named after the phone.
        Map<String, Object> phones = new HashMap<>();
        for (String name : new String[]{"Old phone", "Tablet"}) {
            PhoneDevice dev = new PhoneDevice();
            dev.setName(name);
            dev.setUuid(name);
            HashMap<String, Kapcsolo> switches = new HashMap<>();
            switches.put("5", Devices.kapcsolo(5, name + " lamp", false, "", "", "", ""));
            dev.setKapcsoloList(switches);
            phones.put(name, dev);
        }
        devList(uid).updateChildren(phones);
        // A local switch that the import must remove.
        Devices.store(Devices.kapcsolo(1, "Local", false, "", "", "", ""));
        ImportActivity imports = Robolectric.setupActivity(ImportActivity.class);
        View importButton = imports.findViewById(R.id.importButton);

        click(imports.findViewById(R.id.loadButton));
        ListView list = imports.findViewById(R.id.importDeviceList);
        assertEquals(2, list.getCount());
        // Import stays disabled until a phone is picked.
        assertFalse(importButton.isEnabled());
        // Row order is not fixed, so the test finds Tablet's row by its text.
        int tablet = ((TextView) list.getChildAt(0)).getText().toString().equals("Tablet") ? 0 : 1;
        shadowOf(list).performItemClick(tablet);
        assertTrue(importButton.isEnabled());
        click(importButton);
        // Confirms the replace dialog.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        assertEquals(MainActivity.class.getName(), shadowOf(imports).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Tablet lamp", Devices.stored().get("5").getName());
        // Only Tablet's switch is kept; the local one is gone rather than merged in.
        assertEquals(1, Devices.stored().size());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // A new MainActivity sees the single imported switch.
        assertEquals(1, ((android.widget.ExpandableListView) main.findViewById(R.id.exListLayout)).getExpandableListAdapter().getGroupCount());
    }
}
