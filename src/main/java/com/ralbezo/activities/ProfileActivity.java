/*
 * Profile form with a gender spinner, a zip field and a birth date picker. onCreate reads the
 * "type" extra: 1 shows an exit button, 2 shows a cancel button, and any other value shows
 * neither. Before the user does anything, it shows progress and sends an int packet built from the
 * "un" preference. In onResponse, any code other than 20 shows an error dialog. An "ag" reply
 * passes its z, bd, bm, by and g values to ProfileUpdateRunnable on the UI thread. Any other
 * successful reply finishes the screen through ProfileFinishRunnable. submitProfile checks the zip
 * and date, then sends a range packet.
 */
package com.ralbezo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ralbezo.R;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.Payload;
import com.ralbezo.net.RequestSender;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.util.Util;

import java.util.Date;
import java.util.Hashtable;

public class ProfileActivity extends GenericActivity implements ResponseListener {

    public static final String CLASS_NAME = ProfileActivity.class.getCanonicalName();

    Spinner genderSpinner;
    EditText zipField;
    DatePicker birthDatePicker;
    private int gender;
    private Button submitButton;
    private Button cancelOrExitButton;

    /**
     * Set from the "type" extra with 0 as the default; a value of 1 also makes the back key call
     * exit().
     */
    int type;

    public ProfileActivity() {
        super(R.layout.profile, R.string.profile_title);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder;
        switch (id) {

            case 0: // error dialog
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.error);
                builder.setMessage(errorMessage);
                // Cancelling the error dialog is handled by ProfileCancelListener.
                builder.setOnCancelListener(new ProfileCancelListener(this));
                dialog = createDialog(builder);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Call the superclass method
        super.onCreate(savedInstanceState);

        initViews();

        Bundle bState = getIntent().getExtras();
        if (bState != null && bState.containsKey("type")) {
            type = bState.getInt("type");
        } else
            type = 0; // default

        switch (type) {
            case 1:
                cancelOrExitButton = (Button) findViewById(R.id.cancel_or_exit_btn);
                cancelOrExitButton.setVisibility(View.VISIBLE);
                cancelOrExitButton.setText(R.string.exit);
                // In type 1 the same button is labelled exit and is given
                // ProfileSaveClickListener.
                cancelOrExitButton.setOnClickListener(new ProfileSaveClickListener(this));
                break;

            case 2:
                cancelOrExitButton = (Button) findViewById(R.id.cancel_or_exit_btn);
                cancelOrExitButton.setVisibility(View.VISIBLE);
                cancelOrExitButton.setText(R.string.cancel);
                cancelOrExitButton.setOnClickListener(new ProfileCloseClickListener(this));
                break;
            default:
                break;
        }

        progressMessage = getString(R.string.requesting);
        showProgress(progressMessage);
        // create an object which will be sent to the server
        Payload mPac = PacketFactory.createIntPacket(gender);
        
        if(requestSender == null)
	        requestSender = RequestSender.getInstance();

        // send the query to the server
        requestSender.send(mPac, this, false, false);
    }

    private void initViews() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.genders,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // A stored value of 1 hides the zip container, and submitProfile later reads that
        // visibility to decide whether an empty zip is allowed.
        gender = PreferenceStore.getInt(this, "un", 0);
        if (gender == 1) {
            // don't show the zip code field
            LinearLayout capDiv = (LinearLayout) findViewById(R.id.cap_container);
            capDiv.setVisibility(View.GONE);
        }
        genderSpinner = (Spinner) findViewById(R.id.gender_spinner);
        genderSpinner.setAdapter(adapter);
        zipField = (EditText) findViewById(R.id.cap_field);
        birthDatePicker = (DatePicker) findViewById(R.id.date_picker);
        submitButton = (Button) findViewById(R.id.submit_profile);
        submitButton.setOnClickListener(new ProfileClickListener(this));
    }

    protected void submitProfile() {
        String cap = zipField.getText().toString().trim();
        // An empty zip is accepted only when its container is hidden, and it is then sent as null;
        // for example, a user with "un" set to 1 who leaves the zip blank sends cap as null.
        if (Util.isEmpty(cap)) {
            // Control if the cap field is hidden ( android:visibility="gone")
            LinearLayout capDiv = (LinearLayout) findViewById(R.id.cap_container);
            if (capDiv.getVisibility() != View.GONE) {
                errorMessage = getString(R.string.zip_code_empty);
                showErrorDialog();
                return;
            }
            cap = null;
        }

        birthDatePicker.clearFocus();
        int day = birthDatePicker.getDayOfMonth();
        // DatePicker months are 0-based, so the month is shifted to 1 to 12 for the packet, and
        // the Date constructor needs year minus 1900 and the 0-based month again. For example, 15
        // March 1990 gives picker month 2, month 3, and new Date(90, 2, 15).
        int month = birthDatePicker.getMonth() + 1;
        int year = birthDatePicker.getYear();

        Date birthDate = new Date(year - 1900, month - 1, day);
        Date now = new Date(System.currentTimeMillis());

        // birthDate falls at midnight, so today's date is never after now and is accepted; any
        // later date, or one Util.isInvalidDate rejects, shows the error.
        if (Util.isInvalidDate(birthDate.getTime()) || birthDate.compareTo(now) > 0) {
            errorMessage = getString(R.string.bd_date_not_valid);
            showErrorDialog();
        } else {
            // The gender sent is the spinner's position index, not the stored "un" value.
            int g = genderSpinner.getSelectedItemPosition();
            progressMessage = getString(R.string.send_data);
            showProgress(progressMessage);

            Payload pac = PacketFactory.createRangePacket(cap, g, day, month, year);
            if(requestSender == null)
            	requestSender = RequestSender.getInstance();
            requestSender.send(pac, this, false, false);
        }
    }

    public void onResponse(ServerResponse serverResponse, String requestType) {
        int responseCode = serverResponse.getCode();

        dismissProgress();

        if (isErrorCode(responseCode)) {
            // Builds the message from the response code alone, with no extra arguments.
            errorMessage = ServerResponse.getErrorMessage(responseCode, null);
            showErrorDialog();
        } else if (isAgreementRequest(requestType)) { // ag
            Hashtable<String, String> params = serverResponse.getParams();
            String z = params.get("z"), bd = params.get("bd"), bm = params.get("bm"), by = params.get("by"), g = params.get("g");
            runOnUiThread(new ProfileUpdateRunnable(this, z, bd, bm, by, g));
        } else {
            runOnUiThread(new ProfileFinishRunnable(this));
        }
    }

    /**
     * For type 1, back first sets result 25 and finishes, and the key event is still passed on to
     * the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && type == 1)
            exit();
        return super.onKeyDown(keyCode, event);
    }

    protected void exit() {
        setResult(25);
        finish();
    }

    private boolean isAgreementRequest(String requestType) {
        return requestType.equals("ag");
    }

    /**
     * Only code 20 counts as success, so "ag" data is read only from a code-20 reply.
     */
    private boolean isErrorCode(int code) {
        return code != 20;
    }
}
