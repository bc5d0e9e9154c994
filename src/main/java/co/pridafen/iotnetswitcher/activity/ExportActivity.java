/*
 * Uploads the locally stored switches to Firebase Realtime Database under the signed-in user.
 * onResume sends the user to GoogleSignInActivity when nobody is signed in, and otherwise caches
 * the current user, whose uid the export click needs. The click loads the same "Variables" JSON
 * map the admin screen writes and wraps it in a PhoneDevice named after the phone and keyed by the
 * Android ID. It then merges that device into users/<uid>/devList, with a progress spinner during
 * the step and a success dialog that leads back to MainActivity.
 */
package co.pridafen.iotnetswitcher.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import co.pridafen.iotnetswitcher.R;
import co.pridafen.iotnetswitcher.model.Kapcsolo;
import co.pridafen.iotnetswitcher.model.PhoneDevice;
import co.pridafen.iotnetswitcher.tools.Tools;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ExportActivity extends AppCompatActivity {
    private final String TAG="ExportActivity";
    private AppCompatActivity thisIs;
    private SharedPreferences sharedPreferences;
    private FirebaseAuth mAuth;
    private DatabaseReference db;
    private String uuid;
    private FirebaseUser user;
    private ProgressDialog ringProgressDialog;
    private AlertDialog dialog;

    private Button exportButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);
        initVars();
        setUpActionBar();
        setUpExportButton();
    }

    private void initVars() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        thisIs = this;
        mAuth = FirebaseAuth.getInstance();
        db = FirebaseDatabase.getInstance().getReference();
        exportButton = (Button) findViewById(R.id.exportButton);
        // Concatenating with "" turns a null ANDROID_ID into the string "null". The result becomes
        // this phone's key under devList.
        uuid = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        ringProgressDialog = new ProgressDialog(this);
    }

    private void setUpActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void setUpExportButton() {
        exportButton.setEnabled(true);
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchRingDialog();
                // loadMap returns an empty map when nothing is stored, and null if the stored JSON
                // fails to parse.
                HashMap<String, Kapcsolo> kapcsolok = loadMap();
                PhoneDevice dev = new PhoneDevice();
                dev.setName(Tools.getDeviceName());
                dev.setUuid(uuid);
                dev.setKapcsoloList(kapcsolok);
                HashMap<String, Object> map = new HashMap<>();
                // Keying by the Android ID means a later export from the same phone overwrites
                // that device's entry. Other devices under the same user remain, since
                // updateChildren only touches the listed children.
                map.put(dev.getUuid(), dev);
                try {

                    db.child("users").child(user.getUid()).child("devList").updateChildren(map);

                } catch (DatabaseException e) {
                    e.printStackTrace();
                    ringProgressDialog.dismiss();
                    Toast.makeText(thisIs, "ERROR: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                // Once the write is handed on, the button stays disabled for this activity
                // instance, so the export runs once per visit.
                exportButton.setEnabled(false);
                ringProgressDialog.dismiss();
                launchAlertDialog();

            }
        });
    }

    private void launchRingDialog() {
        ringProgressDialog.setTitle(R.string.progress_dialog_title);
        ringProgressDialog.setMessage(getString(R.string.progress_dialog_message));
        ringProgressDialog.setCancelable(true);
        ringProgressDialog.setIcon(R.mipmap.arduino_white);
        ringProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        ringProgressDialog.setIndeterminate(true);
        ringProgressDialog.show();
    }


    private void launchAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.arduino_green)
                .setTitle(R.string.menu_save)
                .setMessage(getString(R.string.alert_dialog_export_success))
                .setPositiveButton(getString(R.string.positive_button_ok),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // OK starts MainActivity and finishes this screen, so pressing back does
                        // not return to the export page.
                        Intent intent = new Intent(thisIs, MainActivity.class);
                        startActivity(intent);
                        finish();


                    }
                });
        dialog = builder.create();
        dialog.show();

    }


    // loading from shared preference
    private HashMap<String, Kapcsolo> loadMap() {
        HashMap<String, Kapcsolo> outputMap = null;
        String switchListString = sharedPreferences.getString("Variables", "");
        if (!switchListString.equals("")) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Kapcsolo>>() {
            }.getType();
            try {
                outputMap = gson.fromJson(switchListString, type);
            } catch (Exception e) {
                Log.e(TAG, "Error while parsing from json to Hashmap Kapcsolok.\n" + e.getLocalizedMessage());
            }
        } else {
            // input map is empty
            outputMap = new HashMap<>();
        }
        return outputMap;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // With no signed-in user, the user field stays unset and the sign-in screen opens on top.
        // Coming back runs onResume again, which then picks up the user.
        if (mAuth.getCurrentUser() == null) {
            Intent intent = new Intent(this, GoogleSignInActivity.class);
            startActivity(intent);
        } else {
            user = mAuth.getCurrentUser();
        }
        super.onResume();
    }
}
