/*
 * Shows a screen of collapsible sections, each a header with one block of text beneath it, and an
 * up arrow in the action bar that closes the screen. onCreate must build the header list and the
 * header-to-text map before the adapter is made from them. It then attaches the adapter to the
 * expandable list and moves the expand indicator to the right edge using the screen width.
 */
package co.pridafen.iotnetswitcher.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.ExpandableListView;

import co.pridafen.iotnetswitcher.R;
import co.pridafen.iotnetswitcher.adapter.AboutExListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AboutActivity extends AppCompatActivity {
    private final String TAG = "AboutActivity";
    private AboutExListAdapter adapter;
    private Context myContext;
    private List<String> groupList;
    private HashMap<String, String> childList;
    private ExpandableListView aboutListView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initVars();
        setUpActionBar();

        adapter.notifyDataSetChanged();
        aboutListView.setAdapter(adapter);
        aboutListView.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
        setGroupIndicatorToRight();

    }

    /**
     * Order matters here: populateLists must run before the adapter is constructed, because the
     * adapter receives the list and map that it fills.
     */
    private void initVars() {
        myContext = getApplicationContext();
        populateLists();
        adapter = new AboutExListAdapter(myContext, groupList, childList);
        aboutListView = (ExpandableListView) findViewById(R.id.aboutExListLayout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow arrives as android.R.id.home, and it finishes this screen to
        // return to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Each header string is also the map key for its body text, so the three header strings must
     * differ. Two equal headers would leave one map entry, and both groups would then show the
     * same text.
     */
    private void populateLists() {
        groupList = new ArrayList<>();
        groupList.add(getString(R.string.header_eula));
        groupList.add(getString(R.string.header_ads));
        groupList.add(getString(R.string.header_about));

        childList = new HashMap<>();
        childList.put(groupList.get(0), getString(R.string.content_eula));
        childList.put(groupList.get(1), getString(R.string.content_ads));
        childList.put(groupList.get(2), getString(R.string.content_about));

    }

    /**
     * Places the group expand indicator in a band from 45 dp to 5 dp short of the right screen
     * edge. On a 1080 pixel wide screen at density 3.0, that band runs from pixel 945 to pixel
     * 1065.
     */
    private void setGroupIndicatorToRight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        aboutListView.setIndicatorBounds(width - getPixelsFromDips(45), width - getPixelsFromDips(5));
    }

    /**
     * Turns a dp value into pixels. It multiplies by density and rounds half up, so 45 at density
     * 2.0 gives 90.5, which becomes 90.
     */
    private int getPixelsFromDips(float dips) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dips * scale + 0.5f);
    }


}
