/*
 * Password change by SMS. onCreate reads the username and password from the launching intent and
 * shows the destination number, taken from the "np" preference or a default. sendSms registers a
 * receiver for "SMS_SENT", splits the signed text into parts and sends them with one sent intent
 * per part. It sets totalParts to the part count and sentParts to 0. sendLoginRequest logs in with
 * the same credentials, and onResponse posts a different UI-thread runnable for code 20 than for
 * any other code.
 */
package com.ralbezo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.gsm.SmsManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.Payload;
import com.ralbezo.net.RequestSender;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.util.Util;

import java.util.ArrayList;

public class SendModifyPasswordSmsActivity extends GenericActivity implements ResponseListener {
    private BroadcastReceiver sentReceiver;
    String password;
    /**
     * Set by onResponse before either runnable is posted.
     */
    ServerResponse lastResponse;
    private String smsNumber;

    /**
     * sendSms sets totalParts to the number of parts from divideMessage and resets sentParts to 0.
     */
    int totalParts;
    int sentParts;
    String username;

    /**
     * Instantiates a new Send modify password sms activity.
     */
    public SendModifyPasswordSmsActivity() {
        super(R.layout.modify_password_sms_send, R.string.modify_password_title);
    }

    /*
      * (non-Javadoc)
      *
      * @see android.app.Activity#onCreate(android.os.Bundle)
      */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getIntent().getExtras();
        this.username = data.getString("username");
        this.password = data.getString("password");

        TextView t = (TextView) findViewById(R.id.modify_password_sms_text);
        // The raw number is kept for sending; only the summary text uses the formatted form.
        this.smsNumber = PreferenceStore.getString(this, "np", "390000000000");

        t.setText(getString(R.string.modify_password_sms_summary, Util.formatPhoneNumber(this.smsNumber)));
        ((Button) findViewById(R.id.modify_password_sms_send_button)).setOnClickListener(new ChangePasswordClickListener(this));
        ((Button) findViewById(R.id.back)).setOnClickListener(new SendModifyPasswordCloseListener(this));

    }

    /*
      * (non-Javadoc)
      *
      * @see android.app.Activity#onCreateDialog(int)
      */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;
        AlertDialog.Builder builder;
        AlertDialog alertDialog;

        switch (id) {
            // Dialog 3 offers sign in, handled by SendModifyPasswordRetryListener, and exit,
            // handled by SendModifyPasswordOkListener.
            case 3:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.modify_password_title);

                builder.setMessage(R.string.modify_password_ok);

                builder.setPositiveButton(R.string.sign_in, new SendModifyPasswordRetryListener(this));


                builder.setNegativeButton(R.string.exit, new SendModifyPasswordOkListener(this));

                alertDialog = builder.create();

                dialog = alertDialog;
                break;
            case 1:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.info);
                builder.setMessage(R.string.login_ok);
                builder.setOnCancelListener(new SendModifyPasswordLoginOkCancelListener(this));
                dialog = createDialog(builder);
                break;

            case 2:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.error);
                builder.setMessage(R.string.login_ko);
                builder.setOnCancelListener(new SendModifyPasswordCancelListener(this));
                dialog = createDialog(builder);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Sending of the login request
     */
    protected void sendLoginRequest() {

        showProgressResource(R.string.setup_login_waiting);

        if (this.requestSender == null) {
            this.requestSender = RequestSender.getInstance();
        }

        // Uses the credentials from the launching intent, with null for the remaining two fields.
        final Payload rd = PacketFactory.createFieldsPacket(this.username, this.password, null, null);
        requestSender.send(rd, this, false, false);
    }

    /*
      * (non-Javadoc)
      *
      * @see
      * com.ralbezo.callback.ResponseListener#onResponse
      * (com.ralbezo.net.ServerResponse, java.lang.String)
      */
    @Override
    public void onResponse(ServerResponse r, String caller) {
        int statusCode = r.getCode();
        // The progress is dismissed and the reply saved before branching, so both runnables can
        // read lastResponse.
        dismissProgress();
        this.lastResponse = r;
        switch (statusCode) {
            case 20: //success
                runOnUiThread(new ModifyPasswordSmsRunnable(this));
                break;
            default:
                runOnUiThread(new SendModifyPasswordDialogRunnable(this));
                break;
        }

    }

    /**
     * Store the account state and close the activity
     */
    protected void finishWithSuccess() {
        // Account state 6 is stored under "as", and result code 25 goes to the launching activity.
        PreferenceStore.putInt(this, "as", 6);
        setResult(25);
        this.finish();
    }

    /*
      * (non-Javadoc)
      *
      * @see android.app.Activity#onDestroy()
      */
    @Override
    protected void onDestroy() {
        // The receiver is registered only in sendSms, so it is null here if no SMS was sent.
        if (this.sentReceiver != null) {
            unregisterReceiver(this.sentReceiver);
        }
        super.onDestroy();
    }

    /*
      * (non-Javadoc)
      *
      * @see android.app.Activity#onPrepareDialog(int,
      *      android.app.Dialog)
      */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        // Created dialogs are reused, so the fixed messages for dialogs 3 and 1 are set again
        // before each showing.
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 3:
                ((AlertDialog) dialog).setMessage(getString(R.string.modify_password_ok));
                break;
            case 1:

                ((AlertDialog) dialog).setMessage(getString(R.string.login_ok));
                break;

            default:
                break;
        }
    }

    /**
     * Send the password change sms
     */
    protected void sendSms() {
        int p = 0;

        // A single PendingIntent for "SMS_SENT" is created and shared by every part.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENT"), 0);


        this.sentReceiver = new SendModifyPasswordSmsReceiver(this);

        this.showProgress(getString(R.string.send_data));

        String num = Util.toSmsDestination(this.smsNumber);
        // Registered before the send call, so that no sent broadcast arrives before the receiver
        // is in place.
        registerReceiver(this.sentReceiver, new IntentFilter("SMS_SENT"));
        String t = PacketFactory.buildSignedString("mob", this.username, this.password);

        SmsManager sm = SmsManager.getDefault();

        // A text that fits in one SMS gives a single part, so totalParts is 1.
        ArrayList<String> parts = sm.divideMessage(t);

        final int i = p;
        this.totalParts = parts.size();
        this.sentParts = i;

        ArrayList<PendingIntent> sentIntents = new ArrayList();
        PendingIntent pi;

        // Adds one sent intent per part, so the list matches the parts list passed to
        // sendMultipartTextMessage.
        while (p < this.totalParts) {
            pi = sentPI;
            sentIntents.add(pi);
            p++;
        }
        // No delivery intents are passed, so only the sent status is reported back.
        sm.sendMultipartTextMessage(num, null, parts, sentIntents, null);
    }
}
