/*
 * Shows the locally stored switch list in an expandable list, requests each switch's status
 * asynchronously, shows a banner ad unless the user is marked ad-free, and links to the other
 * screens from its menu. The switch map is a static field reloaded from the "Variables" JSON
 * preference on every resume, and the static updList lets code outside the activity write state
 * and colour changes back into it and persist them. The ad-free flag is read from
 * users/<uid>/isAdFree in Firebase and cached in the "isAdFree" preference, which onResume
 * consults before loading the ad. On creation the language chosen in preferences is applied to the
 * application resources.
 */
package co.pridafen.iotnetswitcher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import co.pridafen.iotnetswitcher.R;
import co.pridafen.iotnetswitcher.adapter.ExListAdapter;
import co.pridafen.iotnetswitcher.async.GetStatus;
import co.pridafen.iotnetswitcher.model.Kapcsolo;
import co.pridafen.iotnetswitcher.tools.Tools;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    private SharedPreferences sharedPreferences;
    private FirebaseAuth mAuth;
    private FirebaseUser user;
    private DatabaseReference dbRef;
    private final String TAG = "MainActivity";
    /**
     * Static, so it is shared with updList and saveList; keys are the switch ids as strings,
     * matching String.valueOf(getId()) in updList.
     */
    private static HashMap<String, Kapcsolo> kapcsolok;
    private ExpandableListView exListLayout;
    private Menu menu;
    private Activity thisA;
    private Context myContext  = null;
    private AdView mAdView;
    private AdRequest adRequest;
    /**
     * Static so updList can persist changes without an activity instance; it writes the whole map
     * as JSON under the same key loadMap reads.
     */
    private static void saveList(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();

        String json = gson.toJson(kapcsolok);
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();

        prefsEditor.putString("Variables", json);
        prefsEditor.apply();
    }

    /**
     * Finds the stored switch by its id string and copies only its state and colour into it; the
     * map must already be loaded and must contain that id, and the whole map is saved afterwards.
     */
    public static void updList(Kapcsolo kapcsolo, Context context){
        kapcsolok.get(String.valueOf(kapcsolo.getId())).setState(kapcsolo.isState());
        kapcsolok.get(String.valueOf(kapcsolo.getId())).setColor(kapcsolo.getColor());
        saveList(context);
    }

    /**
     * Returns an empty map when nothing is stored under "Variables", the parsed map otherwise, and
     * null when parsing throws; loadExList and getAsyncKapcsoloStatus both check for null.
     */
    private HashMap<String, Kapcsolo> loadMap(){
        HashMap<String,Kapcsolo> kapcsolokMap;
        String switchListString = sharedPreferences.getString("Variables", "");
        if (!switchListString.equals("")) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Kapcsolo>>() {
            }.getType();
            try {
                kapcsolokMap = gson.fromJson(switchListString, type);
            } catch (Exception e) {
                Log.e(TAG, "Error while parsing from json to Hashmap Kapcsolok.\n" + e.getLocalizedMessage());
                kapcsolokMap = null;
            }
        } else {
            kapcsolokMap = new HashMap<>();

        }
        return kapcsolokMap;
    }

    @Override
    protected void onResume() {

        // Reloading on every resume makes a list imported through ImportActivity appear as soon as
        // this screen returns; status requests start before the list is drawn.
        kapcsolok = loadMap();
        getAsyncKapcsoloStatus();
        loadExList();
        // If no user is signed in this builder is never built, and the request made in initVars,
        // with only the "arduino" keyword, is used.
        AdRequest.Builder adBuilder = new AdRequest.Builder().addKeyword("arduino");

        mAuth = FirebaseAuth.getInstance();

        if (mAuth.getCurrentUser() != null)
        {
            user = mAuth.getCurrentUser();
            // Attaches a listener that keeps the cached ad-free flag updated for as long as it is
            // registered.
            setUpDbRef(dbRef);
            String gender = sharedPreferences.getString("gender", "");
            if (!gender.equals("") && gender.equals("male")) {
                adBuilder.setGender(AdRequest.GENDER_MALE);
            }else if (!gender.equals("") && gender.equals("female")) {
                adBuilder.setGender(AdRequest.GENDER_FEMALE);
            }
            // Stored as epoch milliseconds; the default 0 means no birthday is known, so no
            // age-based settings are applied.
            Long birthday = sharedPreferences.getLong("birthday", 0);
            if (birthday != 0) {
                Date bDay = new Date();
                bDay.setTime(birthday);
                adBuilder.setBirthday(bDay);
                Date curDay = new Date();
                // Age counts whole years, one less until this year's birthday comes round. Ages 1
                // to 17 tag the request as child-directed.
                int age = curDay.getYear() - bDay.getYear();
                if (curDay.getMonth() < bDay.getMonth() || (curDay.getMonth() == bDay.getMonth() && curDay.getDate() < bDay.getDate())) {
                    age--;
                }
                if(age > 0 && age <= 17){
                    adBuilder.tagForChildDirectedTreatment(true);
                }
            }
            adBuilder.addKeyword("arduino");
            adBuilder.addKeyword("electronics");
            adBuilder.addKeyword("engineering");
            adBuilder.addKeyword("programing");
            adBuilder.addKeyword("c++");
            adBuilder.addKeyword("Embedded systems");
            adBuilder.addKeyword("raspberry pi");
            adRequest = adBuilder.build();


        }
        // Defaults to false, so the ad loads unless a stored flag says otherwise.
        boolean isAdFree = sharedPreferences.getBoolean("isAdFree", false);
        if(!isAdFree){
            mAdView.loadAd(adRequest);
            mAdView.resume();
        }else {
            mAdView.setVisibility(View.GONE);
        }
        // The menu may not exist yet on the first resume, so its login title is also set in
        // onCreateOptionsMenu.
        invalidateOptionsMenu();
        if (menu != null) {


            MenuItem loginMenu = menu.findItem(R.id.menu_login);
            if (mAuth.getCurrentUser() != null) {
                loginMenu.setTitle(R.string.menu_logout);
            } else {
                loginMenu.setTitle(R.string.menu_login);
            }
        }
        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.d(TAG, "onCreate: Program started");
        initVars();
        setUpActionBar();
        // Runs the one-time ad-free read, which only queries when mAuth is set and holds a
        // signed-in user.
        getIsAdFree(dbRef);
        setUpLanguage();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        MenuItem loginMenu = menu.findItem(R.id.menu_login);
        if (mAuth.getCurrentUser() != null) {
            loginMenu.setTitle(R.string.menu_logout);
        }else {
            loginMenu.setTitle(R.string.menu_login);
        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.menu_administrating:
                startActivity(new Intent(this, AdminstratingActivity.class));
                result = true;
                break;
            case R.id.menu_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                result = true;
                break;
            case R.id.menu_login:
                startActivity(new Intent(this, GoogleSignInActivity.class));
                result = true;
                break;
            case R.id.menu_save:
                startActivity(new Intent(this, ExportActivity.class));
                result = true;
                break;
            case R.id.menu_import:
                startActivity(new Intent(this, ImportActivity.class));
                result = true;
                break;
            case R.id.menu_about:
                startActivity(new Intent(this, AboutActivity.class));
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;

    }

    private void loadExList() {
        List<Kapcsolo> list = new ArrayList<>();
        // A null or empty map still gives the list view an adapter, just with no rows.
        if (kapcsolok != null && !kapcsolok.isEmpty()) {
            for (Kapcsolo kpcs : kapcsolok.values()) {
                list.add(kpcs);
            }
        }
        ExpandableListAdapter adapter = new ExListAdapter(this, list);
        exListLayout.setAdapter(adapter);
    }

    private void initVars() {
        myContext = getApplicationContext();
        thisA = this;
        exListLayout = (ExpandableListView) findViewById(R.id.exListLayout);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(myContext);
        dbRef = FirebaseDatabase.getInstance().getReference();
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        mAdView = (AdView) findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().addKeyword("arduino").build();
    }

    private void setUpDbRef(DatabaseReference myRef) {
        // Read from the database
        myRef.child("users").child(user.getUid()).child("isAdFree").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // This method is called once with the initial value and again
                // whenever data at this location is updated.
                if (dataSnapshot != null && dataSnapshot.getValue(boolean.class) != null) {
                    sharedPreferences.edit().putBoolean("isAdFree", dataSnapshot.getValue(boolean.class)).apply();
                    if(dataSnapshot.getValue(boolean.class)){
                        mAdView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.w(TAG, "Failed to read value.", error.toException());
            }
        });
    }


    private void setUpActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.arduino_white);
        getSupportActionBar().setLogo(R.mipmap.arduino_white);
        getSupportActionBar().setTitle("   " + getResources().getString(R.string.app_name));

    }

    private void getIsAdFree(DatabaseReference db){
        if (mAuth != null && mAuth.getCurrentUser() != null)
        db.child("users").child(user.getUid()).child("isAdFree").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Acts only when a value is stored; after caching it, the activity is passed to
                // Tools.restartActivity.
                if (dataSnapshot.getValue(Boolean.class) != null) {
                    boolean isAddFree = dataSnapshot.getValue(Boolean.class);
                    sharedPreferences.edit().putBoolean("isAdFree", isAddFree).apply();
                    Tools.restartActivity(thisA);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        else{
            Log.d(TAG, "getIsAdFree: User is not logged in!");
        }
    }

    private void setUpLanguage(){
        // Falls back to "en" when no language has been chosen in settings.
        String selectedLanguage = sharedPreferences.getString("language", "en");
        Resources res = myContext.getResources();
// Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // The locale is applied to the application-context resources, so strings loaded through
        // them use the chosen language.
        conf.setLocale(new Locale(selectedLanguage));
        res.updateConfiguration(conf, dm);

    }

    private void getAsyncKapcsoloStatus(){
        // Starts one GetStatus task per stored switch, each given the application context and that
        // switch.
        if (kapcsolok != null && kapcsolok.size() > 0) {

            for (Map.Entry<String, Kapcsolo> entry : kapcsolok.entrySet()) {
                Kapcsolo kpcs = entry.getValue();
                new GetStatus(myContext, kpcs).execute();
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Releases the ad view before the activity is destroyed.
        mAdView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pauses the ad view along with the activity; onResume resumes it only when ads are shown.
        mAdView.pause();
        super.onPause();
    }
}
