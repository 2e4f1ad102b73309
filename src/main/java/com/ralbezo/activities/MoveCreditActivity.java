/*
 * Moves credit to a phone number. validateInput reads the recipient, amount and password fields
 * and throws a RalbezoException at the first problem. sendMoveCredit turns that exception into an
 * error dialog or, if the input is valid, shows progress and sends a three-field packet.
 * onResponse handles only request type "k". Any code other than 20 shows an error dialog. On 20 it
 * builds a confirmation text and hands it off by sending message 0 to a MoveCreditHandler. The
 * error and info dialogs use ids 0 and 1, and their messages are refreshed each time they are
 * shown.
 */
package com.ralbezo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;

import com.ralbezo.R;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.error.RalbezoException;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.Payload;
import com.ralbezo.net.RequestSender;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.util.ContactsHelper;
import com.ralbezo.util.Util;

import java.util.Hashtable;

public class MoveCreditActivity extends GenericActivity implements ResponseListener {

    /**
     * recipient and amount are set by validateInput and read again in onResponse to build the
     * confirmation text, so they must hold the values of the request being answered.
     */
    private String recipient, amount, password, infoMessage;
    private EditText recipientField;
    /**
     * Created with the activity; onResponse uses it instead of opening the info dialog directly.
     */
    private Handler handler = new MoveCreditHandler(this);

    public MoveCreditActivity() {
        super(R.layout.move_credit, R.string.move_credit);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recipientField = (EditText) findViewById(R.id.creditRecipientNumberField);
        Button button = (Button) findViewById(R.id.buttonMoveCredit);
        button.setOnClickListener(new MoveCreditActionClickListener(this));
        Util.setupNumberField(recipientField);
    }

    final void sendMoveCredit() {
        try {
            validateInput();
            // The packet carries the recipient and amount only; the password is checked on the
            // device and is not sent.
            Payload pac = PacketFactory.createThreeFieldPacket(recipient, amount, "1");
            // Cleared once the input is valid, so a message from an earlier failed attempt does
            // not carry over.
            errorMessage = null;
            if(requestSender == null)
            	requestSender = RequestSender.getInstance();
            showProgress(getString(R.string.credit_move_waiting));
            requestSender.send(pac, this, false, false);
        } catch (RalbezoException ex) {
            errorMessage = ex.toString();
            showErrorDialog();
        }

    }

    public void validateInput() throws RalbezoException {
        recipient = recipientField.getText().toString();
        amount = ((EditText) findViewById(R.id.creditAmountField)).getText().toString();
        password = ((EditText) findViewById(R.id.moveCreditPasswordField)).getText().toString();

        // Order of checks: recipient missing, phone number format, amount missing or zero,
        // password missing, then password mismatch.
        if (Util.isEmpty(recipient))
            throw new RalbezoException(getString(R.string.credit_no_destination_provided));

        Util.validatePhoneNumber(recipient);

        // Only text that trims to exactly "0" counts as zero: " 0 " is rejected here, but "00" is
        // not.
        if (Util.isEmpty(amount) || amount.trim().equals("0"))
            throw new RalbezoException(getString(R.string.credit_no_amount_provided));

        if (Util.isEmpty(password))
            throw new RalbezoException(getString(R.string.credit_no_password_provided));
        String pass = PreferenceStore.getPassword(this);

        // Compared exactly, including case, against the password in PreferenceStore.
        if (!password.equals(pass))
            throw new RalbezoException(getString(R.string.credit_password_not_matching));

        if(!Util.isEmpty(recipient))
        	Util.validatePhoneNumber(recipient);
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
                dialog = createDialog(builder);
                break;

            // Cancelling the info dialog is handled by MoveCreditCancelListener.
            case 1: // info dialog
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.info);
                builder.setMessage(infoMessage);
                builder.setOnCancelListener(new MoveCreditCancelListener(this));
                dialog = createDialog(builder);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Dialogs from onCreateDialog are created once and then reused, so the current errorMessage or
     * infoMessage is set again before each display.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);

        switch (id) {

            case 0: // error dialog
                ((AlertDialog) dialog).setMessage(errorMessage);
                break;
            case 1: // info dialog
                ((AlertDialog) dialog).setMessage(infoMessage);
                break;
        }
    }

    public void onResponse(ServerResponse serverResponse, String requestType) {
        int responseCode = serverResponse.getCode();

        // Replies of any other request type are ignored.
        if (requestType.equals("k")) {// k is the request type

            Hashtable<String, String> params = serverResponse.getParams();

            if (responseCode != 20) {
                // The "s" value is passed to the error text only when the reply has parameters.
                errorMessage = serverResponse.getErrorMessage(new String[] { params != null ? params.get("s") : null });
                dismissProgress();
                showErrorDialog();
            } else {
                String ph = null, sid = null;
                // The display name is chosen as follows: use the contact name for the recipient;
                // if no contact is found, use the server's "e" value; if both are missing, ph
                // stays null in the message.
                if (!Util.isEmpty(recipient))
                    ph = ContactsHelper.getContactName(this, recipient);
                sid = params.get("s");
                if (ph == null) {
                    String e = params.get("e");
                    if (e != null)
                        ph = e;
                }
                // Builds the credit_move_ok text from the amount, the chosen name and the "s"
                // value.
                infoMessage = getString(R.string.credit_move_ok, amount, ph, sid);
                dismissProgress();
                Message msgObj = handler.obtainMessage(0);
                handler.sendMessage(msgObj);
            }

        }
    }

}
