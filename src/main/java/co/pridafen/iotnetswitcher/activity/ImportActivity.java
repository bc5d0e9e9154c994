/*
 * Lets a signed-in user pick one device record stored under their Firebase user node and copy its
 * switch map into local preferences, replacing the switch list the app keeps locally. onResume
 * stores the current user, or opens the sign-in screen when there is none, and the load button's
 * query reads that user's id. The load button reads users/<uid>/devList once into a list of
 * PhoneDevice objects shown in a ListView. Tapping a row remembers that device and enables the
 * import button. Confirming the import writes the device's Kapcsolo map as JSON under the
 * "Variables" preference key, then opens MainActivity and closes this screen.
 */
package co.pridafen.iotnetswitcher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import co.pridafen.iotnetswitcher.R;
import co.pridafen.iotnetswitcher.adapter.DeviceListAdapter;
import co.pridafen.iotnetswitcher.model.Kapcsolo;
import co.pridafen.iotnetswitcher.model.PhoneDevice;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImportActivity extends AppCompatActivity {
    /**
     * Application context, used for preferences, the list adapter, toasts and the intent to
     * MainActivity.
     */
    private Context myContext;
    private SharedPreferences sharedPreferences;
    private FirebaseAuth mAuth;
    private FirebaseUser user;
    /**
     * Root database reference; the load button checks it for null before querying.
     */
    private DatabaseReference db;
    private Button loadButton;
    private Button importButton;
    private ListView devList;
    private DeviceListAdapter adapter;
    /**
     * Rebuilt on every load; row positions from the ListView index straight into it, because the
     * same list is handed to the adapter.
     */
    private List<PhoneDevice> deviceList;
    /**
     * Set on each row tap and read only when the import is confirmed, so the most recent tap
     * decides what is imported.
     */
    private PhoneDevice selectedDevice;
    private final String TAG = "ImportActivity";
    /**
     * Kept for the AlertDialog builder, which needs an activity context rather than the
     * application context held in myContext.
     */
    private Activity thisA;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_import);
        // Must run before setUpLoadButton, which attaches its listener to the loadButton field
        // assigned here.
        initVars();
        setUpActionBar();
        setUpLoadButton();
    }

    private void initVars() {
        thisA = this;
        myContext = getApplicationContext();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(myContext);
        mAuth = FirebaseAuth.getInstance();
        db = FirebaseDatabase.getInstance().getReference();
        importButton = (Button) findViewById(R.id.importButton);
        loadButton = (Button) findViewById(R.id.loadButton);
        devList = (ListView) findViewById(R.id.importDeviceList);
        deviceList = new ArrayList<>();
        // Stays disabled until a row is tapped, so the import dialog can only be opened once
        // selectedDevice has been set.
        importButton.setEnabled(false);
    }

    private void setUpActionBar(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void setUpLoadButton(){

        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (db != null) {
                    // Reads the device list once, with no later updates; it needs user, which
                    // onResume sets from the signed-in account.
                    db.child("users").child(user.getUid()).child("devList").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            // A fresh list on each load keeps repeated clicks from appending
                            // duplicate devices to the previous result.
                            deviceList = new ArrayList<>();
                            for (DataSnapshot messageSnapshot: snapshot.getChildren()) {
                                PhoneDevice dev = messageSnapshot.getValue(PhoneDevice.class);
                                deviceList.add(dev);
                                Log.d(TAG, "onDataChange: " + dev);
                            }
                            adapter = new DeviceListAdapter(myContext, deviceList);
                            devList.setAdapter(adapter);
                            devList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    view.setSelected(true);
                                    setUpImportButton();
                                    selectedDevice = deviceList.get(position);
                                    // Highlights the tapped row and makes the background of every
                                    // other child view transparent. Child views count from the first
                                    // visible row.
                                    for (int i = 0; i < devList.getChildCount(); i++) {
                                        // Example: with the first visible row at adapter position
                                        // 3 and a tap at position 5, child 2 gets the
                                        // picker_background colour and all other visible children
                                        // are cleared.
                                        if(position - devList.getFirstVisiblePosition() == i ){
                                            devList.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.picker_background));
                                        }else{
                                            devList.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                                        }
                                    }
                                }
                            });
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        // On failure the error is only logged, and the previously shown list and
                        // selection stay as they were.
                        Log.d(TAG, "onCancelled: " + databaseError.getMessage());
                        }
                    });
                }else{
                    Toast.makeText(myContext, "ERROR: No DB reference", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Runs on every row tap and replaces the import button's click listener each time; the
     * listener reads selectedDevice only when clicked, not when it is registered.
     */
    private void setUpImportButton() {
        importButton.setEnabled(true);
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "setUpImportButton: "+selectedDevice);
                AlertDialog.Builder builder = new AlertDialog.Builder(thisA);
                builder.setIcon(R.mipmap.arduino_green);
                builder.setTitle(R.string.alert_dialog_title);
                builder.setMessage(getString(R.string.alert_dialog_import_message));
                builder.setPositiveButton(getString(R.string.positive_button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Overwrites the "Variables" key that MainActivity.loadMap reads on
                        // resume, so the imported switches replace the local list; finish keeps
                        // the back button from returning here.
                        saveList(selectedDevice.getKapcsoloList());
                        startActivity(new Intent(myContext, MainActivity.class));
                        finish();
                    }
                });
                builder.setNegativeButton(getString(R.string.negative_button_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining only closes the dialog, leaving the selection and the enabled
                        // import button as they are.
                        dialog.cancel();
                    }
                });

                dialog = builder.create();
                dialog.show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Serializes the whole map with Gson and stores it under "Variables"; apply writes the
     * preferences asynchronously.
     */
    private void saveList(HashMap<String, Kapcsolo> kapcsolok){
        Gson gson = new Gson();

        String json = gson.toJson(kapcsolok);
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();

        prefsEditor.putString("Variables", json);
        prefsEditor.apply();
    }

    @Override
    protected void onResume() {
        // Without a signed-in user the sign-in screen is opened; otherwise the user is cached for
        // the load button's query.
        if (mAuth.getCurrentUser() == null)
        {
            Intent intent = new Intent(this, GoogleSignInActivity.class);
            startActivity(intent);
        }else {//User is logged in
            user = mAuth.getCurrentUser();
        }

        super.onResume();

    }
}
