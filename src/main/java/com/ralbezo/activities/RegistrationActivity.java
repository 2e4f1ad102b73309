/*
 * Registration screen: validateFields checks the form and keeps the username, phone number and a
 * credential field, and sendRegistrationRequest posts a flagged packet with this activity as its
 * ResponseListener. onResponse sorts the server status code. Codes 20 and 63 start the
 * ServicesUpdater service, unless pendingServicesUpdate is set, in which case message 4 is posted
 * instead. Every other code stores an error text, clears the flag and posts a message. UI work
 * goes through numbered responseHandler messages and dialogs 0 (error) and 1 (phone confirmation).
 * The UpdateServicesReceiver is registered in onResume and unregistered in onPause, so it listens
 * only while the screen is in the foreground.
 */
package com.ralbezo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.broadcastrcv.UpdateServicesReceiver;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.error.RalbezoException;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.Payload;
import com.ralbezo.net.RequestSender;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.services.ServicesUpdater;
import com.ralbezo.util.Util;

public class RegistrationActivity extends GenericActivity implements ResponseListener {
    /**
     * Set by validateFields and read later by openConfirmPasswordScreen, finishRegistration and
     * sendRegistrationRequest, so validation must run before any of them.
     */
    String username;
    String phoneNumber;
    private String password;
    /**
     * When true, the next success code posts message 4 instead of starting a services update;
     * every response branch that touches it resets it to false.
     */
    boolean pendingServicesUpdate = false;
    /**
     * A new instance is created on each onResume; onResponse hands it the success response before
     * the service is started.
     */
    private UpdateServicesReceiver updateServicesReceiver;
    /**
     * Built in the constructor, so it is bound to the looper of the thread that creates the
     * activity; onResponse and finishRegistration post numbered messages here rather than touching
     * views directly.
     */
    Handler responseHandler;


    /**
     * Instantiates a new registration activity.
     */
    public RegistrationActivity() {
        // Passes the registration layout and the subscribe title string to GenericActivity.
        super(R.layout.registration, R.string.subscribe);
        this.responseHandler = new RegistrationHandler(this);
    }


    /**
     * Inits the phone prefix.
     */
    private void initPhonePrefix() {
        // Pre-fills the phone field with a dialling prefix that the user then completes: "+39"
        // when Util.isItalian() is true, otherwise "+44".
        String prefix = Util.isItalian() ? "+39" : "+44";
        ((EditText) findViewById(R.id.regPhoneNumberField)).setText(prefix);
    }

    /*
      * (non-Javadoc)
      *
      * @see android.app.Activity#onCreate(android.os.Bundle)
      */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((TextView) findViewById(R.id.CheckBoxServiceText)).setOnClickListener(new RegistrationTermsClickListener(this));

        ((TextView) findViewById(R.id.CheckBoxPrivacyText)).setOnClickListener(new RegistrationPrivacyClickListener(this));

        ((Button) findViewById(R.id.buttonSubscribe)).setOnClickListener(new RegistrationSubmitClickListener(this));
        initPhonePrefix();
    }

    /*
      * (non-Javadoc)
      *
      * @see android.app.Activity#onPause()
      */
    @Override
    protected void onPause() {
        // Pairs with the registration in onResume; each resume creates and registers a new
        // receiver, so each pause must unregister it or the receiver would leak once per cycle.
        unregisterReceiver(this.updateServicesReceiver);
        super.onPause();
    }

    /*
      * (non-Javadoc)
      *
      * @see android.app.Activity#onResume()
      */
    @Override
    protected void onResume() {

        // Only broadcasts carrying this action are delivered to the receiver.
        IntentFilter filter = new IntentFilter("com.ralbezo.notifyUpdateServicesCompleted");

        this.updateServicesReceiver = new UpdateServicesReceiver(this);

        registerReceiver(updateServicesReceiver, filter);
        super.onResume();
    }

    /**
     * Validate the fields of the registrationform
     *
     * @param username      The username string
     * @param password      The password string
     * @param email         The email string
     * @param phone_number  The phone number string
     * @param matchPassword True if the password must be checked and must differ from the username
     * @throws com.ralbezo.error.RalbezoException Raise exception if a an error is occured
     */
    public void validateFields(String username, String password, String email, String phone_number, boolean matchPassword) throws RalbezoException {

        // Checks run in a fixed order and the first failure throws, so the user sees one message
        // at a time: username present, at least 3 characters ("ab" fails, "abc" passes), password
        // rules only when requested, email present and well formed, terms box, privacy box, then
        // the phone number.
        if (Util.isEmpty(username))
            throw new RalbezoException(getString(R.string.err_user_empty));

        if (username.length() < 3)
            throw new RalbezoException(getString(R.string.err_username_less_than_3));


        // A username equal to the password is rejected even when Util.checkPassword accepts the
        // password.
        if (matchPassword == true) {
            Util.checkPassword(password);

            if (username.equals(password))
                throw new RalbezoException(getString(R.string.err_username_password_equal));
        }

        if (Util.isEmpty(email))
            throw new RalbezoException(getString(R.string.err_email_mandatory));

        if (!Util.isEmpty(email) && !Util.isValidEmail(email))
            throw new RalbezoException(getString(R.string.err_email_not_valid));


        // The terms box is tested before the privacy box, so when both are unticked the terms
        // error is the one reported.
        boolean isPrivacyChecked = ((CheckBox) findViewById(R.id.CheckBoxPrivacy)).isChecked();
        boolean isServicesChecked = ((CheckBox) findViewById(R.id.CheckBoxService)).isChecked();
        if (!isServicesChecked)
            throw new RalbezoException(getString(R.string.err_terms_not_accepted));

        if (!isPrivacyChecked)
            throw new RalbezoException(getString(R.string.err_privacy_not_accepted));

        // A null phone number skips this check entirely.
        if (phone_number != null)
            Util.checkPhoneNumber(phone_number);


        // The fields are assigned only after every check has passed; a thrown exception leaves the
        // previous values in place.
        this.username = username;
        this.password = email;
        this.phoneNumber = phone_number;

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
            case 0:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.error);
                builder.setMessage(this.errorMessage);
                dialog = createDialog(builder);
                break;

            case 1:


                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.setup_phone_number_conf_title);
                // The number is read when the dialog is first built; onPrepareDialog
                // refreshes it each time the dialog is shown again.
                builder.setMessage(getString(R.string.setup_phone_number_confirmation, this.phoneNumber));
                builder.setPositiveButton(getString(R.string.yes), new RegistrationCancelListener(this));
                builder.setNegativeButton(getString(R.string.no), new RegistrationNoOpListener(this));

                alertDialog = builder.create();

                dialog = alertDialog;
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }


        return dialog;
    }

    /*
      * (non-Javadoc)
      *
      * @see android.app.Activity#onPrepareDialog(int,
      *      android.app.Dialog)
      */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        // Android reuses a dialog it has already created, so each time it is shown the message is
        // reset from the current errorMessage or phone number.
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 0:
                ((AlertDialog) dialog).setMessage(this.errorMessage);
                break;

            case 1:
                ((AlertDialog) dialog).setMessage(getString(R.string.setup_phone_number_confirmation, this.phoneNumber));
                break;

            default:
                break;
        }
    }


    /**
     * Call for making the confirm password screen appear
     */
    final void openConfirmPasswordScreen() {
        Intent confirmPasswordIntent = new Intent(this, ConfirmPasswordActivity.class);
        // The confirm screen receives the validated username and a false "fromRalbezoActivity"
        // flag.
        confirmPasswordIntent.putExtra("username", this.username);
        confirmPasswordIntent.putExtra("fromRalbezoActivity", false);

        startActivity(confirmPasswordIntent);

        // The launching activity receives result code 1 once this activity finishes.
        setResult(1);
        finish();
    }

    @Override
    public void onResponse(ServerResponse serverResponse, String s) {
        int statusCode = serverResponse.getCode();

        // Called before the switch, so the stored value is saved for every status code, failures
        // included.
        serverResponse.storeGmValue();

        switch (statusCode) {
            // Codes 63 and 20 share the success path.
            case 63:
            case 20:

                if (this.pendingServicesUpdate) {
                    // The flag is cleared before the message is posted, so a later success starts
                    // a fresh services update.
                    this.pendingServicesUpdate = false;

                    this.dismissProgress();
                    Message loginOkMessage = responseHandler.obtainMessage(4);
                    responseHandler.sendMessage(loginOkMessage);
                } else {
                    // Stops the user from cancelling the progress dialog while the background
                    // service runs.
                    if (this.progressDialog != null)
                        this.progressDialog.setCancelable(false);

                    // Read services before completing the registration
                    Intent servicesIntent = new Intent(RegistrationActivity.this, ServicesUpdater.class);
                    servicesIntent.putExtra("isFirststart", true);
                    servicesIntent.putExtra("updateType", 1);
                    servicesIntent.putExtra("wantPurchaseData", true);
                    // The receiver is given the response before the service starts, so it already
                    // holds it when a matching broadcast arrives.
                    this.updateServicesReceiver.setListener(serverResponse);

                    startService(servicesIntent);
                }
                break;

            // Unlike the other failure branches, code 55 leaves errorMessage untouched and posts
            // message 3.
            case 55:
                this.dismissProgress();
                this.pendingServicesUpdate = false;
                Message loginKoMessage = responseHandler.obtainMessage(3);
                responseHandler.sendMessage(loginKoMessage);
                break;

            case 61:
                this.dismissProgress();
                this.pendingServicesUpdate = false;
                // The cast selects the String[] overload of getErrorMessage and passes it no
                // arguments.
                this.errorMessage = serverResponse.getErrorMessage((String[]) null);
                Message voluntarySendMessage = responseHandler.obtainMessage(6);
                responseHandler.sendMessage(voluntarySendMessage);
                break;

            // Codes 62 and 170 and the default branch all post message 2 with the server's error
            // text; only code 61 posts message 6.
            case 62:
                this.dismissProgress();
                this.pendingServicesUpdate = false;
                this.errorMessage = serverResponse.getErrorMessage((String[]) null);
                Message timeoutMessage = responseHandler.obtainMessage(2);
                responseHandler.sendMessage(timeoutMessage);
                break;


            case 170:
                this.dismissProgress();
                this.pendingServicesUpdate = false;
                this.errorMessage = serverResponse.getErrorMessage((String[]) null);
                Message unknownErrorMessage = responseHandler.obtainMessage(2);
                responseHandler.sendMessage(unknownErrorMessage);
                break;

            default:
                this.dismissProgress();
                this.pendingServicesUpdate = false;
                this.errorMessage = serverResponse.getErrorMessage((String[]) null);
                Message genericErrorMessage = responseHandler.obtainMessage(2);
                responseHandler.sendMessage(genericErrorMessage);
                break;

        }
    }


    /**
     * Completes the registration by storing the username and the account state
     */
    public void finishRegistration() {
        // Saves the username under "us" and account state 4 under "as" before message 5 is posted.
        PreferenceStore.putString(this, "us", username);
        PreferenceStore.putInt(this, "as", 4);

        this.dismissProgress();
        Message mes = this.responseHandler.obtainMessage(5);
        this.responseHandler.sendMessage(mes);
    }

    /**
     * Send the registration request to the server
     *
     * @param sc Flag passed to the registration packet
     */
    final void sendRegistrationRequest(boolean sc) {
        // Built from the fields that validateFields set, with null in the second slot and sc
        // passed through as the flag; if validation has not run, these fields are still null.
        final Payload rd = PacketFactory.createFlaggedPacket(this.username, null, this.password, phoneNumber, sc);


        // Cleared so that an error from an earlier attempt is not shown for this one.
        this.errorMessage = null;


        // The RequestSender singleton is fetched lazily and kept in the inherited field for later
        // calls.
        if (this.requestSender == null) {
            this.requestSender = RequestSender.getInstance();
        }
        this.showProgress(getString(R.string.setup_registration_waiting));

        // The reply arrives through onResponse, which dismisses this progress on every branch
        // except a first success that starts the services update.
        requestSender.send(rd, this, false, false);
    }


    /*
      * (non-Javadoc)
      *
      * @see android.app.Activity#onKeyDown(int,
      * android.view.KeyEvent)
      */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    protected void openUrl(String url) {
        // Opens the URL in whichever app handles ACTION_VIEW for it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }
}
