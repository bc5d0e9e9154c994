/*
 * Lists the saved switches and lets the user add, edit and delete them. It keeps them as a map
 * from id string to Kapcsolo, stored as one JSON string under the preference key "Variables".
 * onResume reloads the map from preferences and rebuilds the list. The add button clears the
 * static kapcsolo field and a list tap sets it, and AdministratingDialogFragment reads that field
 * to choose between a blank or pre-filled form. The dialog's result comes back through
 * onFinishUserDialog, which updates the map, writes it back and redraws the list.
 */
package co.pridafen.iotnetswitcher.activity;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import co.pridafen.iotnetswitcher.R;
import co.pridafen.iotnetswitcher.model.Kapcsolo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class AdminstratingActivity extends AppCompatActivity implements AdministratingDialogFragment.Responser {
    private final String TAG = "AdminstratingActivity";
    private SharedPreferences sharedPreferences;
    private Context myContext;
    private HashMap<String, Kapcsolo> kapcsList;
    private ListView listView;
    private FloatingActionButton fabAdd;
    /**
     * Shared with AdministratingDialogFragment, this holds the selected switch, or null when the
     * next dialog should create a new one. Being static, it outlives this activity instance.
     */
    public static Kapcsolo kapcsolo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admini);
        initVars();
        setUpActionBar();
        // onResume runs after onCreate and replaces this map with the loaded one, so the empty map
        // only covers the time in between.
        if (kapcsList == null) {
            kapcsList = new HashMap<>();
        }
        setUpFabAdButton();
        setAdatperOnList();
    }


    // initalise vars
    private void initVars() {
        myContext = getApplicationContext();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(myContext);
        listView = (ListView) findViewById(R.id.settingsListView);
        fabAdd = (FloatingActionButton) findViewById(R.id.fab_add);
    }

    //handles dialogs response: save or update
    @Override
    public void onFinishUserDialog(HashMap<Integer, String> response) {
        Kapcsolo kpcs = null;
        Log.d(TAG, "onFinish");

        // Key 6 holds the id string of the switch being edited. Because the map keys are those
        // same id strings, the lookup returns the stored object, and the setters below change it
        // in place.
        if (response.get(6) != null) {
            Log.d(TAG, "get(6) not null: " + response.get(6));
            kpcs = kapcsList.get(response.get(6));
            Log.d(TAG, "kaps: " + kpcs.getName());
        } else {
            Log.d(TAG, "get(6) null");
            kpcs = new Kapcsolo();
            kpcs.setState(false);
            Random rn = new Random();
            // A new switch gets a random id from 0 to 989999, which becomes its map key as a
            // string; for example, 4127 is stored under "4127".
            int x = rn.nextInt(990000);
            kpcs.setId(x);
        }
        if (response.get(7) != null) {
            kpcs.setStUrl(response.get(7));
        } else {
            kpcs.setStUrl("");
        }
        kpcs.setName(response.get(1));
        kpcs.setOnUrl(response.get(2));
        kpcs.setOffUrl(response.get(3));
        Log.d(TAG, "RGB got: " + Boolean.valueOf(response.get(4)));
        // Boolean.valueOf gives true only for the text "true", ignoring case. Any other value,
        // including null, makes the switch non-RGB.
        kpcs.setRgb(Boolean.valueOf(response.get(4)));
        kpcs.setColorUrl(response.get(5));
        if (kapcsList == null) {
            kapcsList = new HashMap<>();
        }
        // When the map holds nothing yet, the id is drawn again at random, whether or not one was
        // set above.
        if (kapcsList.isEmpty()) {
            Log.d(TAG, "kapcsList empty !");
            Random rn = new Random();
            int x = rn.nextInt(990000);
            kpcs.setId(x);
        }
        // adding kapcsolo to the hashmap key:id
        kapcsList.put(String.valueOf(kpcs.getId()), kpcs);

        // save list
        saveList(kapcsList);

        setAdatperOnList();

    }

    /**
     * Rebuilds the adapter from the map values, whose order follows HashMap iteration, not
     * insertion. A null or empty map gives an empty list.
     */
    private void setAdatperOnList() {
        List<Kapcsolo> list = new ArrayList<>();
        if (kapcsList != null) {
            if (!kapcsList.isEmpty()) {
                Iterator<Kapcsolo> itr = kapcsList.values().iterator();
                while (itr.hasNext()) {
                    Kapcsolo kpcs = itr.next();
                    list.add(kpcs);
                }
                Log.d(TAG, "Array for adapter: " + list);
            }
        }
        ListAdapter adapter = new ArrayAdapter<>(this, R.layout.simple_list_item, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped switch becomes the shared selection, so the edit button opens the
                // dialog pre-filled with it and the delete button targets it.
                kapcsolo = (Kapcsolo) parent.getItemAtPosition(position);
                if (kapcsolo != null) {
                    // The edit and delete buttons appear only after a row is tapped. Their
                    // listeners are set again on every tap, and each one reads the static field at
                    // click time.
                    FloatingActionButton fab_edit = (FloatingActionButton) findViewById(R.id.fab_edit);
                    FloatingActionButton fab_delete = (FloatingActionButton) findViewById(R.id.fab_delete);
                    fab_edit.setVisibility(FloatingActionButton.VISIBLE);
                    fab_delete.setVisibility(FloatingActionButton.VISIBLE);
                    fab_edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogFragment dialogFragment = new AdministratingDialogFragment();
                            dialogFragment.show(getFragmentManager(), "AdministratingDialogFragment");
                        }
                    });
                    fab_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(AdminstratingActivity.this);
                            builder.setTitle(getString(R.string.delTitle) + ": " + kapcsolo.getName());
                            builder.setMessage(R.string.delMessage);
                            builder.setPositiveButton(R.string.delOk, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // map keys are the ids as strings
                                    kapcsList.remove(String.valueOf(kapcsolo.getId()));
                                    // The deleted item can no longer be edited or deleted.
                                    fab_edit.setVisibility(FloatingActionButton.GONE);
                                    fab_delete.setVisibility(FloatingActionButton.GONE);
                                    // The list is redrawn from the in-memory map, and then the map
                                    // is written to preferences so the deletion survives the next
                                    // onResume reload.
                                    setAdatperOnList();
                                    saveList(kapcsList);
                                }
                            });
                            builder.setNegativeButton(R.string.delCancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    });
                }
            }
        });
    }

    // loading from shared preference
    private HashMap<String, Kapcsolo> loadMap() {
        // Returns an empty map when nothing is stored, the parsed map otherwise, and null if Gson
        // throws while parsing. The list builder and the dialog handler both treat null like an
        // empty map.
        HashMap<String, Kapcsolo> outputMap = null;
        String switchListString = sharedPreferences.getString("Variables", "");
        if (!switchListString.equals("")) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type HashMap<String, Kapcsolo>,
            // so Gson builds Kapcsolo values rather than plain maps.
            Type type = new TypeToken<HashMap<String, Kapcsolo>>() {
            }.getType();
            try {
                outputMap = gson.fromJson(switchListString, type);
            } catch (Exception e) {
                Log.e(TAG, "Error while parsing from json to Hashmap Kapcsolok.\n" + e.getLocalizedMessage());
            }
        } else {
            // input map is empty
            Log.d(TAG, "EMPTY kapcsList on LOAD");
            outputMap = new HashMap<>();
        }
        return outputMap;
    }

    //saving to shared preference
    private void saveList(HashMap<String, Kapcsolo> kapcslist) {
        // The whole map is written as one JSON object keyed by id strings, replacing the previous
        // value, and apply commits it asynchronously.
        Gson gson = new Gson();
        String json = gson.toJson(kapcslist);
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putString("Variables", json);
        prefsEditor.apply();
        Log.d(TAG, "Save List size:" + kapcsList.size());
    }

    private void setUpActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void setUpFabAdButton() {
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kapcsolo = null;
                DialogFragment dialogFragment = new AdministratingDialogFragment();
                dialogFragment.show(getFragmentManager(), "AdministratingDialogFragment");
            }
        });
    }

    @Override
    protected void onResume() {
        // Reloading here, rather than only in onCreate, picks up whatever is stored each time the
        // screen comes back into view.
        kapcsList = loadMap();
        setAdatperOnList();
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
