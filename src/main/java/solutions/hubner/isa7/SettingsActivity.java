/*
 * Collects a phone number through a country code picker, plus a server URL and a port, and sends
 * them through BootScripts.sendCredentials when the save button is pressed. Each field's text
 * watcher marks errors and then calls checkValidServerAndPort, so the button state always follows
 * the latest edit. On a successful reply the values are copied into the static Configurations
 * fields, written to the cache, and MainScreen is opened after a delay. The views live in static
 * fields that onCreate assigns, and the watchers and click handler read them through those fields.
 */
package solutions.hubner.isa7;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;
import com.hbb20.CountryCodePicker;

import java.security.SecureRandom;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Static view references are null until onCreate runs findViewById, and each new instance
     * replaces them.
     */
    public static ImageButton saveBtn;
    public static EditText phoneEdit;
    public static EditText serverEdit;
    public static EditText portEdit;
    public static ConstraintLayout loadingLayout;
    static final String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    static SecureRandom rnd = new SecureRandom();
    private static final String TAG = SettingsActivity.class.getSimpleName();
    private CacheUtils cacheUtils;
    public static CountryCodePicker ccp;
    /**
     * Both flags start false, and only the port and server watchers set them, so saving stays
     * disabled until each of those two fields has been edited at least once.
     */
    boolean validPort;
    boolean validURL;
    BootScripts bootScripts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        cacheUtils = new CacheUtils(getApplicationContext(), TAG);
        bootScripts = new BootScripts(SettingsActivity.this);

        // The callback stores the token in Configurations when one arrives and only logs
        // otherwise. Nothing in this activity waits for it.
        BootScripts.readFCMToken((e, tokenFCM) -> {
            if (tokenFCM!=null) {
                Configurations.tokenFCM = tokenFCM;
            } else {
                Log.e(TAG, "onCreate: Unable to fetch Token FCM");
            }
        });

        ccp = findViewById(R.id.ccp);
        phoneEdit = findViewById(R.id.phoneEditText);
        serverEdit = findViewById(R.id.serverEditText);
        portEdit = findViewById(R.id.portEditText);

        // Linking the edit text lets the picker judge and format the number typed here together
        // with the selected country code, which isValidFullNumber and getFullNumberWithPlus rely
        // on.
        ccp.registerCarrierNumberEditText(phoneEdit);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The phone field keeps no flag of its own. Its validity is asked from the picker
                // on every change and again in checkValidServerAndPort.
                if (!ccp.isValidFullNumber()) {
                    phoneEdit.setError("This must be a valid Phone");
                } else {
                    phoneEdit.setError(null);
                }
                checkValidServerAndPort();
            }



            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        serverEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String serverURL = s.toString();
                // The text is lowercased before it is matched against Patterns.WEB_URL. For
                // example, "example.com" passes and "not a url" fails.
                if (!Patterns.WEB_URL.matcher(serverURL.toLowerCase()).matches()) {
                    validURL = false;
                    serverEdit.setError("This must be a valid URL");
                } else {
                    serverEdit.setError(null);
                    validURL = true;
                }
                checkValidServerAndPort();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        portEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            // The port is checked in onTextChanged: it must be a number from 1 to 65535, so "80"
            // and "8080" are accepted and "99999" rejected.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The regex test runs first and short-circuits, so parseInt only sees one to five
                // digits and cannot throw. "" and "abc" fail the pattern, and "0" fails the lower
                // bound.
                if (!s.toString().matches("\\d{1,5}") || Integer.parseInt(s.toString()) < 1 || Integer.parseInt(s.toString()) > 65535) {
                    validPort = false;
                    portEdit.setError("This must be a valid PORT");
                } else {
                    portEdit.setError(null);
                    validPort = true;
                }
                checkValidServerAndPort();
            }
        });

        loadingLayout = findViewById(R.id.loadingLayout);
        saveBtn = findViewById(R.id.savebtn);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean networkStatus = isOnline();
                boolean work_to_do = true;
                // The overlay is shown at once, and each failing check below hides it again.
                loadingLayout.setVisibility(View.VISIBLE);

                // The three empty checks are separate ifs, so every empty field gets its own error
                // rather than only the first.
                if(TextUtils.isEmpty(phoneEdit.getText())) {
                    work_to_do = false;
                    phoneEdit.setError( "This item cannot be empty" );
                    loadingLayout.setVisibility(View.INVISIBLE);
                }

                if(TextUtils.isEmpty(serverEdit.getText())) {
                    work_to_do = false;
                    serverEdit.setError( "This item cannot be empty" );
                    loadingLayout.setVisibility(View.INVISIBLE);
                }

                if(TextUtils.isEmpty(portEdit.getText())) {
                    work_to_do=false;
                    portEdit.setError( "This item cannot be empty" );
                    loadingLayout.setVisibility(View.INVISIBLE);
                }

                // A missing connection is reported before the empty-field result is used, and no
                // request is sent in that case.
                if(!networkStatus) {
                    mostraMsg("Seu aparelho está sem uma conexão válida.", 2);
                    loadingLayout.setVisibility(View.INVISIBLE);
                } else if (work_to_do) {
                    // The cache is cleared before the request, so a failed request leaves no
                    // earlier cached settings behind.
                    cacheUtils.delCache();
                    final String fullPhone = getFullPhone();
                    bootScripts.sendCredentials(fullPhone,
                            serverEdit.getText().toString().trim(),
                            portEdit.getText().toString().trim(),
                            (e, oResult) -> {
                                // Success needs both no error and a result. Any other combination
                                // goes to the snackbar branch.
                                if (e == null && oResult != null) {
                                    Configurations.phone = fullPhone;
                                    // Each value is read by key and converted through toString.
                                    // telemetry, telemetrymov, mode, idclient and iduser must
                                    // parse as integers.
                                    Configurations.nameuser = oResult.get("nameaccess").toString();
                                    Configurations.telemetry = Integer.valueOf(oResult.get("telemetry").toString());
                                    // The telemetry value is turned into seconds, with a floor of
                                    // 60. For example, 5 gives 300, while 0 gives 0, which is
                                    // raised to 60.
                                    Configurations.mCounter = (Configurations.telemetry * 60);
                                    if (Configurations.mCounter < 60) {
                                        Configurations.mCounter = 60;
                                    }
                                    Configurations.telemetrymov = Integer.valueOf(oResult.get("telemetrymov").toString());
                                    Configurations.mode = Integer.valueOf(oResult.get("mode").toString());
                                    Configurations.client = Integer.valueOf(oResult.get("idclient").toString());
                                    Configurations.user = Integer.valueOf(oResult.get("iduser").toString());

                                    mostraMsg("Bem-Vindo, " + Configurations.nameuser, 1);
                                    mostraMsg(oResult.get("message").toString(), 1);

                                    // tokenPhone and server are taken from Configurations as they
                                    // already stand, since this callback does not assign them.
                                    cacheUtils.saveCache(fullPhone,
                                            Configurations.tokenPhone,
                                            Configurations.server,
                                            String.valueOf(Configurations.telemetry),
                                            String.valueOf(Configurations.telemetrymov),
                                            String.valueOf(Configurations.mode),
                                            String.valueOf(Configurations.client),
                                            String.valueOf(Configurations.user));

                                    Configurations.config = 0;

                                    new Handler().postDelayed(new Runnable() {
                                        // Wait 2 seconds to show the Toast
                                        public void run() {
                                            loadingLayout.setVisibility(View.GONE);
                                            Intent i = new Intent(SettingsActivity.this, MainScreen.class);
                                            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                            startActivity(i);
                                            finish();
                                        }
                                    }, 2000L);
                                } else {
                                    // The failure message repeats the phone, server and port that
                                    // were sent, so the user can see what was tried.
                                    loadingLayout.setVisibility(View.GONE);
                                    Snackbar.make(findViewById(R.id.settings_activity), getString(R.string.errormsg) + ": " + fullPhone + " - " + serverEdit.getText().toString().trim() + " - " + portEdit.getText().toString().trim(), Snackbar.LENGTH_SHORT).show();
                                }
                            });
                }
            }
        });
    }

    /**
     * The save button is enabled only when the port number, the URL pattern and the full phone
     * number all pass. Every edit in any of the three fields calls this.
     */
    private void checkValidServerAndPort() {
        if (validPort && validURL && ccp.isValidFullNumber()) {
            saveBtn.setBackground(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.btn_ready));
            saveBtn.setEnabled(true);
        } else {
            saveBtn.setBackground(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.btn_unselected));
            saveBtn.setEnabled(false);
        }
    }

    /**
     * Finishing on stop means that leaving this screen ends the activity, and coming back needs a
     * new launch.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    /**
     * Returns a plus sign followed by the country code and the typed number.
     */
    private String getFullPhone() {
        return ccp.getFullNumberWithPlus();
    }

    /**
     * A position of 1 centres the toast and 2 places it at the top, both stretched to full width.
     * Any other value keeps the default placement.
     */
    public void mostraMsg(String mensagem, int position)
    {
        Toast errorToast = Toast.makeText(getApplicationContext(), mensagem, Toast.LENGTH_LONG);
        if (position == 1) {
            errorToast.setGravity(Gravity.CENTER_VERTICAL|Gravity.FILL_HORIZONTAL,0,0);
        } else if (position == 2) {
            errorToast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL,0,0);
        }
        errorToast.show();
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline
        // here.
        return netInfo != null && netInfo.isConnected();
    }

}
