/*
 * Checks that the About menu item in MainActivity opens a screen whose expandable list holds the
 * EULA, ads and about sections in that order, each with its matching text.
 */
package co.pridafen.iotnetswitcher.activity;

import android.widget.ExpandableListView;
import android.widget.TextView;

import co.pridafen.iotnetswitcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutMenuShowsThreeSectionsWithTheirTexts() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.menu_about);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ExpandableListView list = about.findViewById(R.id.aboutExListLayout);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());

        int[] headers = {R.string.header_eula, R.string.header_ads, R.string.header_about};
        int[] contents = {R.string.content_eula, R.string.content_ads, R.string.content_about};
        // With every group expanded and one child each, rows alternate header and text: group g's
        // header is row 2g and its text is row 2g+1, so group 1 uses rows 2 and 3.
        for (int group = 0; group < 3; group++) {
            list.expandGroup(group);
        }
        // Lets the list lay out the expanded rows before they are read by index.
        shadowOf(getMainLooper()).idle();
        for (int group = 0; group < 3; group++) {
            assertEquals(about.getString(headers[group]), ((TextView) list.getChildAt(2 * group)).getText().toString());
            assertEquals(about.getString(contents[group]), ((TextView) list.getChildAt(2 * group + 1)).getText().toString());
        }
    }
}
