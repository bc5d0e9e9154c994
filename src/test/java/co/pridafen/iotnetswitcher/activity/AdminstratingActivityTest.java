/*
 * Drives the switch admin screen the way a user would: open it from MainActivity's menu, tap the
 * add, edit and delete buttons, and fill in the dialogs. Each test then checks both the list and
 * the Variables map through Devices.stored. Every click is followed by idling the main looper, so
 * dialogs and list updates are in place before the next step reads them.
 */
package co.pridafen.iotnetswitcher.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import co.pridafen.iotnetswitcher.Devices;
import co.pridafen.iotnetswitcher.R;
import co.pridafen.iotnetswitcher.model.Kapcsolo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdminstratingActivityTest {
    @Rule
    public final Devices devices = new Devices();

    private AdminstratingActivity open() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.menu_administrating);
        // Runs the intent that the menu tap produced, so the screen receives whatever MainActivity
        // put into it.
        return Devices.<AdminstratingActivity>start(shadowOf(main).getNextStartedActivity()).get();
    }

    private void click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private AlertDialog fillIn(String name, String onUrl, boolean rgb) {
        // Works on the dialog shown last, which the preceding click opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText(name);
        ((EditText) dialog.findViewById(R.id.etOnAddress)).setText(onUrl);
        // A click toggles the switch, so it is clicked only when its state differs from the wanted
        // one.
        if (rgb != ((Switch) dialog.findViewById(R.id.switchType)).isChecked()) {
            click(dialog.findViewById(R.id.switchType));
        }
        return dialog;
    }

    private void pick(AdminstratingActivity admin, String name) {
        ListView list = admin.findViewById(R.id.settingsListView);
        // Lets the adapter's rows appear before they are counted.
        shadowOf(getMainLooper()).idle();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows show a switch through its toString, which is its name.
            if (list.getItemAtPosition(i).toString().equals(name)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        // Fails the test when no row has that name.
        throw new AssertionError("no row " + name);
    }

    private Kapcsolo storedByName(String name) {
        for (Kapcsolo k : Devices.stored().values()) {
            if (k.getName().equals(name)) {
                return k;
            }
        }
        // null when no stored switch has the name; if several do, the first one found wins.
        return null;
    }

    @Test
    public void addSavesAndListsNewSwitches() {
        AdminstratingActivity admin = open();

        click(admin.findViewById(R.id.fab_add));
        AlertDialog dialog = fillIn("Lamp", "http://lamp/on", false);
        // A plain switch hides the colour URL field; INVISIBLE means the field still takes its
        // space in the layout.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.colorFieldLayout).getVisibility());
        click(dialog.findViewById(R.id.btnSave));
        click(admin.findViewById(R.id.fab_add));
        dialog = fillIn("Strip", "http://strip/on", true);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.colorFieldLayout).getVisibility());
        ((EditText) dialog.findViewById(R.id.teColorField)).setText("http://strip/color/");
        click(dialog.findViewById(R.id.btnSave));

        assertEquals(2, ((ListView) admin.findViewById(R.id.settingsListView)).getCount());
        Kapcsolo lamp = storedByName("Lamp");
        assertEquals("http://lamp/on", lamp.getOnUrl());
        // A status field left blank is saved as an empty string, not null.
        assertEquals("", lamp.getStUrl());
        assertTrue(storedByName("Strip").isRgb());
        assertEquals("http://strip/color/", storedByName("Strip").getColorUrl());
        // A fresh MainActivity built afterwards reads the same stored map and shows both switches.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(2, ((android.widget.ExpandableListView) main.findViewById(R.id.exListLayout)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void editSavesTheChangeUnderTheSameId() {
        Devices.store(Devices.kapcsolo(7, "Lamp", false, "http://lamp/on", "http://lamp/off", "", ""),
                Devices.kapcsolo(8, "Fan", false, "http://fan/on", "http://fan/off", "", ""));
        AdminstratingActivity admin = open();
        // Edit stays hidden until a row is picked.
        assertEquals(View.GONE, admin.findViewById(R.id.fab_edit).getVisibility());

        pick(admin, "Lamp");
        click(admin.findViewById(R.id.fab_edit));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The edit dialog opens filled with the picked switch's saved values.
        assertEquals("http://lamp/off", ((EditText) dialog.findViewById(R.id.etOffAddress)).getText().toString());
        ((EditText) dialog.findViewById(R.id.etName)).setText("Desk lamp");
        click(dialog.findViewById(R.id.btnSave));

        HashMap<String, Kapcsolo> stored = Devices.stored();
        // Still two entries: the edit replaced the entry under key "7" rather than adding one, and
        // left its URLs as they were.
        assertEquals(2, stored.size());
        assertEquals("Desk lamp", stored.get("7").getName());
        assertEquals("http://lamp/on", stored.get("7").getOnUrl());
    }

    @Test
    public void deleteAsksThenRemovesEvenTheLastSwitch() {
        Devices.store(Devices.kapcsolo(7, "Lamp", false, "", "", "", ""),
                Devices.kapcsolo(8, "Fan", false, "", "", "", ""));
        AdminstratingActivity admin = open();
        ListView list = admin.findViewById(R.id.settingsListView);

        // Deletes both switches in turn, so the last one is removed too. Each time the confirm
        // dialog must appear, and a positive answer hides edit again because no row is picked.
        for (String name : new String[]{"Lamp", "Fan"}) {
            pick(admin, name);
            click(admin.findViewById(R.id.fab_delete));
            AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(confirm);
            click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
            assertEquals(View.GONE, admin.findViewById(R.id.fab_edit).getVisibility());
        }

        assertEquals(0, list.getCount());
        // The stored map ends up empty rather than keeping the last switch.
        assertTrue(Devices.stored().isEmpty());
    }
}
