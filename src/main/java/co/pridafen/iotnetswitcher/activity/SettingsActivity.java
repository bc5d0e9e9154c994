/*
 * Settings screen that lets the user pick the app language, send a contact email, and pay once
 * through the PayPal library to mark the signed-in account as ad-free. onCreate wires the views.
 * onResume then reads the stored language and, only when a Firebase user is signed in, initialises
 * PayPal and adds its checkout button. The language is kept in default shared preferences both as
 * a spinner position and as a code, and initPpLibrary reads currentLanguage, so onResume must run
 * before the button is built. A successful checkout result writes isAdFree both to the user's
 * database node and to preferences.
 */
package co.pridafen.iotnetswitcher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import co.pridafen.iotnetswitcher.R;
import co.pridafen.iotnetswitcher.tools.Tools;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalInvoiceData;
import com.paypal.android.MEP.PayPalInvoiceItem;
import com.paypal.android.MEP.PayPalPayment;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SettingsActivity extends AppCompatActivity {

    private final String TAG = "SettingsActivity";
    private Spinner languageSpinner;
    /**
     * Language code read from preferences in onResume; it is null until then, and the spinner
     * listener compares against it to decide whether to restart.
     */
    private String currentLanguage = null;
    private SharedPreferences sharedPreferences;
    private CheckoutButton launchPayPalButton;
    /**
     * Application context from initVars, used for preferences, resources, toasts and intents.
     */
    private Context myContext;
    /**
     * The activity itself, kept so the anonymous spinner listener can pass it to
     * Tools.restartActivity.
     */
    private Activity thisA;
    private FirebaseAuth mAuth;
    private FirebaseUser user;
    /**
     * Root database reference, set only in onResume when a user is signed in, so it stays null
     * otherwise.
     */
    private DatabaseReference dbRef;
    private Button sendMailButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // initVars must come first, because the later setup calls use the views and preferences it
        // looks up.
        initVars();
        setUpActionBar();
        setSendMailButton();
        setLanguageSpinner();
    }

    /**
     * The background thread only posts the work back through runOnUiThread, so library setup and
     * the view changes still run on the main thread.
     */
    private void showPp() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initPpLibrary();
                        showPayPalButton();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so the spinner listener compares against the language saved
        // before a restart.
        currentLanguage = sharedPreferences.getString("language", "en");
        mAuth = FirebaseAuth.getInstance();
        // Without a signed-in user, no database reference or checkout button is created, so the
        // payment path cannot be reached.
        if (mAuth.getCurrentUser() != null) {
            user = mAuth.getCurrentUser();
            dbRef = FirebaseDatabase.getInstance().getReference();
            showPp();
        }

    }

    private void initVars() {
        myContext= getApplicationContext();
        thisA = this;
        // Default shared preferences hold language, languagePosition and isAdFree.
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(myContext);
        languageSpinner = (Spinner) findViewById(R.id.languageSpinner);
        sendMailButton = (Button) findViewById(R.id.sendMailButton);
    }

    private void setLanguageSpinner() {

        // The order of the language array resource must match the switch in the listener, where
        // position 0 is hu, 1 is en and 2 is ro.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(myContext,R.layout.simple_list_item, getResources().getStringArray(R.array.language));

        languageSpinner.setAdapter(adapter);
        // Defaults to position 1, which the listener maps to en, matching the en default read in
        // onResume.
        languageSpinner.setSelection(sharedPreferences.getInt("languagePosition", 1));


        // The spinner also reports its initial selection here, after onResume has set
        // currentLanguage; that pass stores the same values again and does not restart, because
        // the code matches.
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sharedPreferences.edit().putInt("languagePosition",position).apply();
                String selectedLanguage;
                // Any position outside 0 to 2 falls back to en.
                switch (position) {
                    case 0:
                        selectedLanguage = "hu";
                        break;
                    case 1:
                        selectedLanguage = "en";
                        break;
                    case 2:
                        selectedLanguage = "ro";
                        break;
                    default:
                        selectedLanguage = "en";
                        break;
                }
                sharedPreferences.edit().putString("language",selectedLanguage).apply();
                // Example: with en stored, picking position 0 saves hu, which differs from en, so
                // the locale is changed and the activity restarts; picking the language already
                // active does nothing further.
                if(!currentLanguage.equals(selectedLanguage)) {
                    Log.d(TAG, "onItemSelected: CHANGE LANGUAGE: '" + selectedLanguage + "'");
                    Resources res = myContext.getResources();
                    DisplayMetrics dm = res.getDisplayMetrics();
                    Configuration conf = res.getConfiguration();
                    conf.setLocale(new Locale(selectedLanguage));
                    // Applies the new locale to the application context's resources before the
                    // restart.
                    res.updateConfiguration(conf, dm);
                    Tools.restartActivity(thisA);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    private void initPpLibrary() {
        PayPal pp = PayPal.getInstance();
        // The library is a process-wide singleton, so initialisation and its language and shipping
        // options run only the first time; later resumes reuse it with the language set at that
        // point.
        if (pp == null) {
            pp = PayPal.initWithAppID(this, "APP-PLACEHOLDER", 1); //Launch PayPal

            //Set the language for the library
            String selectedLanguage;
            // Maps the stored two-letter code to the library's locale form, e.g. ro becomes ro_RO;
            // unknown codes fall back to en_US.
            switch (currentLanguage) {
                case "hu":
                    selectedLanguage = "hu_HU";
                    break;
                case "en":
                    selectedLanguage = "en_US";
                    break;
                case "ro":
                    selectedLanguage = "ro_RO";
                    break;
                default:
                    selectedLanguage = "en_US";
                    break;
            }
            pp.setLanguage(selectedLanguage);

            pp.setShippingEnabled(false);
        }
    }
    private void showPayPalButton() {

        // Requires initPpLibrary to have run first, since getInstance is used here without a null
        // check.
        launchPayPalButton = PayPal.getInstance().getCheckoutButton(this, 2, 0);

        launchPayPalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user is checked again at click time because sign-in state can change after
                // the button was added; a signed-out user is sent to GoogleSignInActivity instead
                // of checkout.
                if (mAuth.getCurrentUser() == null) {
                    startActivity(new Intent(myContext,GoogleSignInActivity.class));
                } else {
                    payPalButtonClick(v);
                }

            }
        });

        // The button gets wrap-content size and a bottom margin, then is added to ppLayout, which
        // is centred horizontally.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 10;
        launchPayPalButton.setLayoutParams(params);

        ( (RelativeLayout)findViewById(R.id.ppLayout) ).addView(launchPayPalButton);
        ( (RelativeLayout)findViewById(R.id.ppLayout)).setGravity(Gravity.CENTER_HORIZONTAL);
    }

    private void payPalButtonClick(View arg0) {

        // The price is fixed at 5 USD, and subtotal, unit price and total all use the same amount
        // for one item.
        PayPalPayment payment = new PayPalPayment();
        payment.setCurrencyType("USD");
        payment.setRecipient("shop@shop.example");
        payment.setSubtotal(new BigDecimal(5));
        payment.setPaymentType(1);

        PayPalInvoiceData invoice = new PayPalInvoiceData();

        PayPalInvoiceItem ppItem = new PayPalInvoiceItem();
        ppItem.setName("Disabling AD in \"IoT Net Switcher\" application");
        ppItem.setID("iotnetswitcher-1");
        ppItem.setQuantity(1);
        ppItem.setUnitPrice(new BigDecimal(5));
        ppItem.setTotalPrice(new BigDecimal(5));

        // The invoice is attached only if the item passes the library's validation; otherwise
        // checkout goes ahead with the bare payment.
        if (ppItem.isValid()) {
            invoice.add(ppItem);
            payment.setInvoiceData(invoice);
        }

        Intent paypalIntent = PayPal.getInstance().checkout(payment, this);
        // onActivityResult switches only on resultCode and never checks this request code.
        startActivityForResult(paypalIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The spinner and its listener are set up again on every result, before the result code is
        // handled.
        setLanguageSpinner();
        switch (resultCode) {
            case Activity.RESULT_OK:
                String payKey = intent.getStringExtra("com.paypal.android.PAY_KEY");
                Toast.makeText(myContext, getString(R.string.pp_payment_success) + ": " + payKey,Toast.LENGTH_LONG).show();
                Log.d(TAG, getString(R.string.pp_payment_success) + ": " + payKey);
                // dbRef and user are set here, because checkout is only reachable through the
                // button that onResume adds for a signed-in user; the button is disabled and
                // isAdFree goes to users/<uid> and to local preferences.
                launchPayPalButton.setEnabled(false);
                Map<String, Object> addChild = new HashMap<>();
                addChild.put("isAdFree", true);
                dbRef.child("users").child(user.getUid()).updateChildren(addChild);
                sharedPreferences.edit().putBoolean("isAdFree",true).apply();
                break;
            case Activity.RESULT_CANCELED:
                Toast.makeText(myContext, getString(R.string.pp_payment_canceled), Toast.LENGTH_LONG).show();
                break;
            // PayPal failure result
            case 2:
                String errorID = intent.getStringExtra("com.paypal.android.ERROR_ID");
                String errorMessage = intent.getStringExtra("com.paypal.android.ERROR_MESSAGE");
                // The error ID is appended directly after the failure string, followed by a colon
                // and the message.
                Toast.makeText(myContext, getString(R.string.pp_payment_failed) + errorID + ": " + errorMessage, Toast.LENGTH_LONG).show();
                Log.d(TAG, "onActivityResult: " + getString(R.string.pp_payment_failed) + errorID + ": " + errorMessage );
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like back.
            super.onBackPressed();
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void setSendMailButton() {
        sendMailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the subject is
                // fixed and the body empty.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","contact@mail.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "From IOT Net Switcher");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(intent, getString(R.string.choose_email_client)));
            }
        });

        sendMailButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Map<String, Object> addChild = new HashMap<>();
                addChild.put("isAdFree", true);

                if (dbRef != null) {
                    dbRef.child("users").child(user.getUid()).updateChildren(addChild);
                    sharedPreferences.edit().putBoolean("isAdFree", true).apply();
                }
                return false;
            }
        });
    }

    private void setUpActionBar() {
        // Shows the up arrow, whose home item is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }


}
