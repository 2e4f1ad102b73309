/*
 * Screen where the user enters the temporary password and accepts the terms and privacy boxes.
 * submitPassword checks the input, then sendPasswordRequest sends an option packet through the
 * shared RequestSender with this activity as listener. onResponse stores the account data and
 * opens BackupAddressBookWizard on code 20, or shows error dialog 0 otherwise. onActivityResult
 * turns results from the wizard (request 1) and the new-password screen (request 2) into closing
 * this screen.
 */
package com.ralbezo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.RalbezoActivity;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.error.RalbezoException;
import com.ralbezo.net.Payload;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.RequestSender;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.util.Util;

import java.util.Hashtable;

public class ConfirmPasswordActivity extends GenericActivity implements ResponseListener {
  private static final String TAG = ConfirmPasswordActivity.class
      .getCanonicalName();

  /**
   * Decides the back-key behaviour: true returns result 25 to the caller, false closes
   * RalbezoActivity as well.
   */
  private boolean fromRalbezoActivity = false;

  public ConfirmPasswordActivity() {
    super(R.layout.temp_password, R.string.setup_phone_number_conf_title);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();

    // Extras are read only when both the intent and its extras exist; otherwise
    // fromRalbezoActivity keeps false and the back key also closes RalbezoActivity.
    if (intent != null && intent.getExtras() != null) {
    	fromRalbezoActivity= getIntent().getExtras().getBoolean("fromRalbezoActivity");
    }
    
    Button buttonConfirmTempPwd = (Button) findViewById(R.id.sendTmpPwd);
    buttonConfirmTempPwd.setOnClickListener(new ConfirmPasswordRetryListener(this));

    Button buttonPasswordnotReceived = (Button) findViewById(R.id.passwordNotReceived);
    buttonPasswordnotReceived.setOnClickListener(new ConfirmPasswordNewRequestListener(this));
    
    TextView linkTerms = (TextView) findViewById(R.id.CheckBoxServiceText);
    linkTerms.setOnClickListener(new ConfirmPasswordTermsListener(this));
    
    
    TextView linkPrivacy = (TextView) findViewById(R.id.CheckBoxPrivacyText);
    linkPrivacy.setOnClickListener(new ConfirmPasswordPrivacyListener(this));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Item ids 1, 2 and 3 must match the cases handled in onOptionsItemSelected.
    menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.send));
    menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.resend_tmp_pwd));
    menu.add(Menu.NONE, 3, Menu.NONE, getString(R.string.exit));
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    super.onOptionsItemSelected(item);
    switch (item.getItemId()) {
    case 1:
      submitPassword();
      handled = true;
      break;
    case 2:
      Intent i = new Intent(ConfirmPasswordActivity.this,
          TmpPasswordNewRequestActivity.class);
      // Request code 2 is handled in onActivityResult: result 1 from that screen makes this one
      // set result 2 and finish.
      startActivityForResult(i, 2);
      handled = true;
      break;
    case 3:
      this.exitActivity();
      handled = true;
      break;
    }

    return handled;
  }

  /**
   * Checks run in order: password format, terms box, privacy box. The first failure throws
   * RalbezoException, its text becomes errorMessage for dialog 0, and no request is sent.
   */
  final void submitPassword() {
    EditText passwordField = (EditText) findViewById(R.id.tmpPwdField);
    
      try {
    	  Util.validatePassword(passwordField.getText().toString(), false);
    	  
    	  CheckBox checkBoxPrivacy = (CheckBox) findViewById(R.id.CheckBoxPrivacy);
    	  
    	  CheckBox checkBoxService = (CheckBox) findViewById(R.id.CheckBoxService);
    	  
    	  if (! checkBoxService.isChecked())
    		  throw new RalbezoException(getString(R.string.err_terms_not_accepted));
    	  
    	  if (! checkBoxPrivacy.isChecked())
    		  throw new RalbezoException(getString(R.string.err_privacy_not_accepted));
    	  
    	  sendPasswordRequest(passwordField.getText().toString(), false);
      } catch (RalbezoException e) {
        this.errorMessage = e.toString();
        showDialog(0);
      }
    }
  

  /**
   * Closes the main RalbezoActivity as well as this screen.
   */
  private void exitActivity() {
    RalbezoActivity.getInstance().finish();
    finish();
  }

  /**
   * Handles the key press events setting the activity result in case the user
   * comes from the RalbezoActivity and not from the preferences.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handled;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (fromRalbezoActivity) {
        setResult(25);
        finish();
      } else
        exitActivity();
      handled = true;
    } else {
      handled = super.onKeyDown(keyCode, event);
    }
    return handled;
  }

  private void sendPasswordRequest(String password, boolean changePwd) {
    // The flag is inverted when passed on: submitPassword calls this with changePwd false, so the
    // packet is built with true.
    Payload payload = PacketFactory.createOptionPacket(password, !changePwd,
        null);
    showProgress(getString(R.string.setup_tmp_password_sending));
    // The sender is fetched from the singleton only once and then reused for later requests from
    // this screen.
    if (requestSender == null)
      requestSender = RequestSender.getInstance();
    requestSender.send(payload, this, false, false);
  }

  @Override
  public void onResponse(ServerResponse response, String reqOid) {
    int code = response.getCode();
    // Runs before the code is checked, so it happens for failed responses as well as for code 20.
    response.storeGmValue();
    switch (code) {
    case 20:
      EditText passwordField = (EditText) findViewById(R.id.tmpPwdField);
      PreferenceStore.putInt(ConfirmPasswordActivity.this,
          "as",
          5);
      // "us" is built from the "ph" value stored before this response, e.g. "391234" becomes
      // "+391234"; a "p" param below can replace "ph" only after this.
      PreferenceStore.putString(ConfirmPasswordActivity.this, "us",
          "+" + PreferenceStore.getString(ConfirmPasswordActivity.this, "ph",""));
      PreferenceStore.savePassword(ConfirmPasswordActivity.this,
          passwordField.getText().toString());
      
      // store received params
      Hashtable params = response.getParams();
      if (params != null) {
        String receivedPhoneNumber = (String) params.get("p");
        String receivedDialingPrefix = (String) params.get("d");
        // phone received, update local variable
        if (!Util.isEmpty(receivedPhoneNumber)) {
          PreferenceStore.putString(ConfirmPasswordActivity.this, "ph", receivedPhoneNumber);
        }
        if (!Util.isEmpty(receivedDialingPrefix)) {
          // Prefix is stored with "00" in front, e.g. "39" becomes "0039"; an empty or missing
          // param leaves the stored value as it was.
          PreferenceStore.putString(ConfirmPasswordActivity.this, "dp", "00" + receivedDialingPrefix);
        }
      }
      
      Intent i = new Intent(ConfirmPasswordActivity.this,
          BackupAddressBookWizard.class);
      // Request code 1: if the wizard returns 100, onActivityResult finishes this screen too.
      startActivityForResult(i, 1);
      dismissProgress();
      break;
    case 171:
      dismissProgress();
      this.errorMessage = getString(R.string.response_ko_tmp_password);
      showErrorDialog();
      break;
    default:
      dismissProgress();
      // The cast to String[] picks the array overload of getErrorMessage when passing null.
      this.errorMessage = response.getErrorMessage((String[]) null);
      showErrorDialog();
      break;
    }

  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    AlertDialog.Builder builder;
    switch (id) {
    case 0:
      // Dialog 0 is created once and reused by showDialog, so the message is also reset in
      // onPrepareDialog to show the current errorMessage each time.
      builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.error);
      builder.setMessage(errorMessage);
      dialog = createDialog(builder);
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    switch (id) {
    case 0:
      AlertDialog alertDialog = (AlertDialog) dialog;
      alertDialog.setMessage(errorMessage);
      break;
    default:
      break;
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch(requestCode) {
      case 1 :
        switch (resultCode){
          case 100:
            this.finish();
            break;
        }
        break;
      case 2:
        switch (resultCode) {
        case 1:
          setResult(2);
          finish();
          break;
        }
        break;
      default:
        break;
    }
  }
  
  
  protected void openUrl(String url) {
		// ACTION_VIEW with the parsed Uri lets the system choose an app able to show the address.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));	
		startActivity(i);
  }
  
}
