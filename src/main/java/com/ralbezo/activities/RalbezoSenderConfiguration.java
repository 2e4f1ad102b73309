/*
 * Lets the user choose the sender numbers for classic SMS and for Ralbezo messages, and save them
 * as defaults on the server and in the local database. onCreate shows progress and sends a plain
 * request. A success answer to command "t" is parsed by loadSenders, which replaces the stored
 * verified numbers and posts handler message 1. populateSenders then fills the two spinners from
 * senders and hides the progress. The send button leads to sendConfiguration, whose success answer
 * posts dialog 31, while any non-20 code shows the error dialog. classicSenderId and
 * ralbezoSenderId are shared between onCreate, sendConfiguration and onKeyDown, with -1 meaning
 * unset.
 */
package com.ralbezo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ralbezo.R;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.model.SenderNumber;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.Payload;
import com.ralbezo.net.RequestSender;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.form.Attributes;
import com.ralbezo.form.FormData;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.prefs.RalbezoDatabase;
import com.ralbezo.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class RalbezoSenderConfiguration
        extends GenericActivity
        implements ResponseListener {

    private static final String logTag = RalbezoSenderConfiguration.class.getCanonicalName();

    /**
     * Holds the default sender ids and the stored verified numbers.
     */
    private RalbezoDatabase settings;
    /**
     * Formatted number strings used as the spinner data. The Ralbezo list is a subset of the
     * classic list.
     */
    private List classicSenders = new ArrayList();
    private List ralbezoSenders = new ArrayList();

    private Button sendButton;
    private Spinner classicSpinner = null;
    private Spinner ralbezoSpinner = null;

    private CheckBox ralbezoDefaultCheck = null;
    private CheckBox classicDefaultCheck = null;

    /**
     * Built by loadSenders. It must be set before populateSenders or sendConfiguration runs, and
     * both read it without a null check.
     */
    private Vector senders;

    /**
     * Saved senders from the server, formatted like the list entries so that indexOf can find them
     * in the spinner lists.
     */
    private String ralbezoSender;
    private String classicSender;

    private long classicSenderId;
    private long ralbezoSenderId;
    private Handler handler12 = new SenderConfigurationHandler(this);
    /**
     * Read from "sf", which defaults to true until the first save. While true, each visible
     * default checkbox starts checked even when no default id is stored.
     */
    private boolean useDefaults = true;

    public RalbezoSenderConfiguration() {
        super(R.layout.sender_configuration, R.string.sms_sender);
    }

    /**
     * Every number goes to the classic list, but only isValidForRalbezo numbers go to the Ralbezo
     * list. The Ralbezo spinner is set up only when that list is not empty. Numbers are formatted
     * the same way as the saved senders so that indexOf can match them.
     */
    protected void populateSenders() {
        for (Iterator iterator = this.senders.iterator(); iterator.hasNext(); ) {
            SenderNumber sender = (SenderNumber) iterator.next();
            String number = String.valueOf(sender.getNumber());
            number = Util.formatNumber(number);
            if (sender.isValidForRalbezo()) {
                this.ralbezoSenders.add(number);
            }
            this.classicSenders.add(number);
        }

        if (this.ralbezoSenders.size() > 0) {
            this.setupRalbezoSpinner();
        }
        this.setupClassicSpinner();

        LinearLayout layout = (LinearLayout) this.findViewById(R.id.layout);
        layout.setVisibility(View.VISIBLE);
        this.dismissProgress();
    }

    private void setupClassicSpinner() {

        // The adapter wraps the live list, so it shows whatever populateSenders has added by this
        // point.
        this.classicSpinner = (Spinner) findViewById(R.id.sms_classic_sender);
        ArrayAdapter sa = new ArrayAdapter(this, R.layout.spinner_item, classicSenders);
        this.classicSpinner.setAdapter(sa);
        if (this.classicSender != null) {
            int index = this.classicSenders.indexOf(this.classicSender);
            this.classicSpinner.setSelection(index, true);
        }

        // With a single number there is no choice, so the default checkbox stays hidden and
        // classicDefaultCheck stays null. sendConfiguration then saves no default.
        if (this.classicSenders.size() > 1) {
            this.classicDefaultCheck = (CheckBox) findViewById(R.id.sms_classic_default);
            this.classicDefaultCheck.setVisibility(View.VISIBLE);
            if (classicSenderId != -1 || this.useDefaults) {
                this.classicDefaultCheck.setChecked(true);
            }
        }

        LinearLayout layout = (LinearLayout) this.findViewById(R.id.sms_classic_sender_container);
        layout.setVisibility(View.VISIBLE);
    }

    private void setupRalbezoSpinner() {
        this.ralbezoSpinner = (Spinner) findViewById(R.id.sms_ralbezo_sender);
        ArrayAdapter sa = new ArrayAdapter(this, R.layout.spinner_item, this.ralbezoSenders);
        this.ralbezoSpinner.setAdapter(sa);
        if (this.ralbezoSender != null) {
            int index = this.ralbezoSenders.indexOf(this.ralbezoSender);
            this.ralbezoSpinner.setSelection(index, true);
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.sms_ralbezo_sender_container);
        // Same rule as the classic spinner. With only one Ralbezo number, ralbezoDefaultCheck
        // stays null.
        if (this.ralbezoSenders.size() > 1) {
            this.ralbezoDefaultCheck = (CheckBox) findViewById(R.id.sms_ralbezo_default);
            this.ralbezoDefaultCheck.setVisibility(View.VISIBLE);
            if (ralbezoSenderId != -1 || this.useDefaults) {
                this.ralbezoDefaultCheck.setChecked(true);
            }
        }
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.progressMessage = getString(R.string.requesting);
        showProgress(this.progressMessage);
        this.settings = RalbezoDatabase.getInstance(this);
        // onKeyDown writes these ids back; sendConfiguration updates them when it saves defaults.
        this.ralbezoSenderId = this.settings.getDefaultSmsRalbezoNumber();
        this.classicSenderId = this.settings.getDefaultSmsClassicNumber();

        this.sendButton = (Button) this.findViewById(R.id.sendButton);
        this.sendButton.setOnClickListener(new SenderButtonClickListener(this));

        // Read before the request is sent, so it is available when the spinners are set up after
        // the response.
        this.useDefaults = PreferenceStore.getBoolean(this, "sf", true);

        Payload payload = PacketFactory.createPlainPacket();
        if (this.requestSender == null) {
            this.requestSender = RequestSender.create();
        }
        // The answer arrives in onResponse. The progress dialog shown above stays up until
        // populateSenders or an error dismisses it.
        this.requestSender.send(payload, this, false, false);
    }

    protected void sendConfiguration() {
        // After the first save, the checkboxes show the default only when an id was actually
        // stored.
        PreferenceStore.putBoolean(this, "sf", false);
        showProgress(getString(R.string.send_data));

        String classicNumber = (String) classicSpinner.getSelectedItem();
        // Strips the display formatting that Util.formatNumber added, so that Long.parseLong below
        // gets a plain number.
        classicNumber = Util.cleanNumber(classicNumber);
        String ralbezoNumber = null;
        if (ralbezoSpinner != null) {
            ralbezoNumber = (String) ralbezoSpinner.getSelectedItem();
            ralbezoNumber = Util.cleanNumber(ralbezoNumber);
        }
        // A non-null checkbox means more than one number was offered. The same holds for the
        // Ralbezo checkbox, which is created only together with its spinner, so ralbezoNumber is
        // set whenever that box is used.
        if (this.classicDefaultCheck != null) {
            if (this.classicDefaultCheck.isChecked()) {
                this.settings.setDefaultSmsClassic(Long.parseLong(classicNumber));
                this.classicSenderId = Long.parseLong(classicNumber);
            }
        }
        if (this.ralbezoDefaultCheck != null) {
            if (this.ralbezoDefaultCheck.isChecked()) {
                this.settings.setDefaultSmsRalbezo(Long.parseLong(ralbezoNumber));
                this.ralbezoSenderId = Long.parseLong(ralbezoNumber);
            }
        }
        // ralbezoNumber stays null when no Ralbezo spinner was built. The full sender list is sent
        // again in encoded form along with the choices.
        Payload payload = PacketFactory.createSendersPacketDefault(classicNumber, ralbezoNumber,
                Util.encodeSenders(this.senders));

        if (this.requestSender == null) {
            this.requestSender = RequestSender.create();
        }
        this.requestSender.send(payload, this, false, false);
    }

    @Override
    public void onResponse(ServerResponse response, String originalCommand) {
        Log.i(logTag, originalCommand);
        // Failure is checked before the command, so an error in either the load or the save shows
        // the error dialog and hides the progress.
        if (isNotSuccess(response.getCode())) {
            this.dismissProgress();
            this.errorMessage = response.getErrorMessage((String[]) null);
            showErrorDialog();
        } else if (isTextResponse(originalCommand)) {
            loadSenders(response);
        } else {
            this.dismissProgress();
            // arg1 carries dialog id 31, the confirmation that the configuration was saved on the
            // server.
            Message msg = handler12.obtainMessage(2);
            msg.arg1 = 31;
            handler12.sendMessage(msg);
        }

    }

    private boolean isNotSuccess(int code) {
        return !isSuccessCode(code);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        final AlertDialog ad;
        switch (id) {
            // Dialog 31 is cached after its first creation, so its text is set again here.
            case 31:
                ad = (AlertDialog) dialog;
                ad.setMessage(getString(R.string.config_saved_on_server));
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 31:
                final AlertDialog.Builder debitDialog = new AlertDialog.Builder(this);
                debitDialog.setTitle(R.string.info);
                debitDialog.setMessage(getString(R.string.config_saved_on_server));
                debitDialog.setPositiveButton(getString(R.string.ok), new DismissDialogClickListener(this));
                dialog = debitDialog.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    private boolean isSuccessCode(int code) {
        return code == 20;
    }

    /**
     * Reads the saved Ralbezo sender from "o" and the saved classic sender from "s", then the
     * sender list from form object "p". Each entry's "s", "b" and "a" flags are turned into
     * booleans.
     */
    private void loadSenders(ServerResponse response) {
        Hashtable h = response.getParams();
        String number = (String) h.get("o");
        if (number != null) {
            ralbezoSender = Util.formatNumber(number);
        }
        number = (String) h.get("s");
        if (number != null) {
            classicSender = Util.formatNumber(number);
        }

        FormData form = (FormData) response.getObjects().get("p");
        Attributes[] attributes = form.getEntries();
        senders = new Vector();
        for (int a = 0; a < attributes.length; a++) {
            Attributes atts = attributes[a];
            SenderNumber sender = new SenderNumber();
            sender.setNumber(atts.getAttribute("n"));
            sender.setValidForRalbezo(isFlagSet(atts.getAttribute("s")));
            sender.setSmsEnabled(isFlagSet(atts.getAttribute("b")));
            sender.setRalbezoEnabled(isFlagSet(atts.getAttribute("a")));
            senders.add(sender);
        }
        // The local verified numbers are replaced completely, delete then insert, so removed
        // numbers do not remain stored.
        settings.deleteVerifiedNumbers();
        settings.insertVerifiedNumbers(senders);
        Message msg = handler12.obtainMessage(1);
        handler12.sendMessage(msg);
    }

    private boolean isTextResponse(String key) {
        return key.equals("t");
    }

	private boolean isFlagSet(String attribute) {
		// Only "1" counts as set. A null or non-numeric attribute throws NumberFormatException,
		// which ends loadSenders before the database is touched.
		return Integer.parseInt(attribute) == 1;
	}

    /**
     * On back, the current default ids are written again; -1 marks an id as unset and is skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back writes each stored default id again before the normal key handling. Ids still at -1
        // are not written, and other keys only go to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (classicSenderId != -1)
                    this.settings.setDefaultSmsClassic(this.classicSenderId);
                if (ralbezoSenderId != -1)
                    this.settings.setDefaultSmsRalbezo(this.ralbezoSenderId);
        }

        return super.onKeyDown(keyCode, event);
    }

}
