package com.syrabex.geskacallerid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity {

    public static final int PERMISSION_REQUEST_READ_PHONE_STATE = 999;
    public static final int PERMISSION_REQUEST_PROCESS_OUTGOING_CALLS = 998;
    public static final int PERMISSION_REQUEST_INTERNET = 997;

    private TextView error = null;
    private TextView checking = null;
    private TextView waiting = null;
    private TextView description = null;
    private EditText code = null;
    private Button button = null;

    /**
     * On Create
     * @param pSavedInstanceState
     */
    @Override
    protected void onCreate(Bundle pSavedInstanceState) {

        // Call super
        super.onCreate(pSavedInstanceState);

        // Init layout
        setContentView(R.layout.activity_main);

        // Check permissions
        if (getApplicationContext().checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Each permission is requested separately and no result is awaited, so onCreate
            // carries on at once. getSimNumber may then still lack permission.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_READ_PHONE_STATE);
        }
        if (getApplicationContext().checkSelfPermission(android.Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.PROCESS_OUTGOING_CALLS}, PERMISSION_REQUEST_PROCESS_OUTGOING_CALLS);
        }
        if (getApplicationContext().checkSelfPermission(android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.INTERNET}, PERMISSION_REQUEST_INTERNET);
        }

        // Must run before checkSimNumber, because the show methods dereference these fields.
        this.initControls();
        this.checkSimNumber();

    }

    /**
     * Init UI controls
     */
    private void initControls() {
        this.error = this.findViewById(R.id.error);
        this.checking = this.findViewById(R.id.checking);
        this.waiting = this.findViewById(R.id.waiting);
        this.description = this.findViewById(R.id.description);
        this.code = this.findViewById(R.id.code);
        this.button = this.findViewById(R.id.button);
    }

    /**
     * The error view is never hidden here, so once showError runs it stays visible through later
     * state changes.
     */
    private void hideAll() {
        this.checking.setVisibility(View.INVISIBLE);
        this.waiting.setVisibility(View.INVISIBLE);
        this.description.setVisibility(View.INVISIBLE);
        this.code.setVisibility(View.INVISIBLE);
        this.button.setVisibility(View.INVISIBLE);
    }

    private void showError() {
        this.error.setVisibility(View.VISIBLE);
    }

    private void showChecking() {
        hideAll();
        this.checking.setVisibility(View.VISIBLE);
    }

    private void showWaiting() {
        hideAll();
        this.waiting.setVisibility(View.VISIBLE);
    }

    private void showTyping() {
        hideAll();
        this.description.setVisibility(View.VISIBLE);
        this.code.setVisibility(View.VISIBLE);
        this.button.setVisibility(View.VISIBLE);
    }

    /**
     * Get Sim number
     * @param pContext
     * @return String
     */
    static String getSimNumber(Context pContext) {
        String vSerialNumber = "";
        try {
            // On SecurityException the serial stays "", so the request path becomes
            // "/check-sim-number/" with nothing after it.
            vSerialNumber = ((TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
        } catch (SecurityException ex) {
            // Permission missing: fall back to an empty serial number
        }
        return vSerialNumber;
    }

    /**
     * Check to see if the current sim number has already been activated
     */
    private void checkSimNumber() {

        // Show checking
        this.showChecking();

        // Call API
        class CallAPICheckingSimNumber extends CallAPI {
            @Override
            protected void onPostExecute(String pResult) {
                super.onPostExecute(pResult);
                // pResult is never null because CallAPI returns "" on failure. Only an exact "OK"
                // counts as activated, and network errors lead to the typing screen.
                if (pResult.equals("OK")) {
                    MainActivity.this.showWaiting();
                } else {
                    MainActivity.this.showTyping();
                }
            }
        }
        new CallAPICheckingSimNumber().execute("/check-sim-number/" + getSimNumber(this));
    }

    /**
     * Check Code button
     * @param pView
     */
    public void checkCode(View pView) {

        // Show checking
        this.showChecking();

        // Call API
        class CallAPICheckingCode extends CallAPI {
            @Override
            protected void onPostExecute(String pResult) {
                super.onPostExecute(pResult);
                if (pResult.equals("OK")) {
                    MainActivity.this.showWaiting();
                } else {
                    // showTyping does not touch the error view, so calling showError first keeps
                    // the error visible next to the input.
                    MainActivity.this.showError();
                    MainActivity.this.showTyping();
                }
            }
        }
        // Each run of characters outside A-Z becomes one "-", and lowercase letters are not
        // converted. For example, "ab 12CD" becomes "-CD".
        String vCode = this.code.getText().toString().replaceAll("[^A-Z]+", "-");
        new CallAPICheckingCode().execute("/check-code/" + getSimNumber(this) + "/" + vCode);
    }
}
