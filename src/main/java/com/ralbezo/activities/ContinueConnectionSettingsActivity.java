/*
 * Settings for continuous connection ("cc", default true) and its keep-alive value ("ka", default
 * 2). onCreate loads both, and the checkbox shows or hides the keep-alive field. The back key runs
 * saveSettings, which checks the input, stores it, starts or stops ContinueConnectionService when
 * the checkbox differs from the loaded state, and closes the screen only when saving succeeds.
 * Dialog 0 shows errorMessage.
 */
package com.ralbezo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.services.ContinueConnectionManagerService;
import com.ralbezo.services.ContinueConnectionService;
import com.ralbezo.util.Util;

public class ContinueConnectionSettingsActivity extends GenericActivity
    implements CompoundButton.OnCheckedChangeListener {

  private static final String TAG = ContinueConnectionSettingsActivity.class.getCanonicalName();
  private CheckBox continueCheckBox;
  private TextView keepAliveLabel;
  private EditText keepAliveInput;
  /**
   * "cc" as loaded in onCreate; saveSettings compares against it to tell whether the user turned
   * the feature on or off.
   */
  private boolean continueEnabled = false;
  
  public ContinueConnectionSettingsActivity() {
    super(R.layout.continue_connection, R.string.setup_continue_connection);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    //checkbox
    this.continueCheckBox = (CheckBox) findViewById(R.id.checkBoxContinueConnYes);
    this.continueEnabled = PreferenceStore.getBoolean(this,
        "cc", true);
    
    //field
    this.keepAliveLabel = (TextView) findViewById(R.id.keepAliveHeader);
    this.keepAliveInput = (EditText) findViewById(R.id.keepAliveValue);
    int keepAlive = PreferenceStore.getInt(this,
        "ka", 2);
    this.keepAliveInput.setText("" + keepAlive);
    
    // setKeepAliveVisible runs only for the enabled case; when disabled the views keep their
    // layout visibility until the box is toggled.
    if (continueEnabled) {
      this.continueCheckBox.setChecked(true);
      setKeepAliveVisible(continueEnabled);
    } else {
      this.continueCheckBox.setChecked(false);
    }
    
    // Attached after setChecked, so loading the initial state does not trigger onCheckedChanged.
    this.continueCheckBox.setOnCheckedChangeListener(this);
    
    //if not started add button for start the service
    if (!ContinueConnectionManagerService.isConnectionStarted(this) && continueEnabled) {
      Button startContinueConnection = (Button) findViewById(R.id.startAutoReceiveButton);
      startContinueConnection.setVisibility(View.VISIBLE);
      startContinueConnection.setOnClickListener(new ContinueSettingsClickListener(this,startContinueConnection));
    }
  }
  
  private void setKeepAliveVisible(boolean visible) {
    if (visible) {
      this.keepAliveLabel.setVisibility(View.VISIBLE);
      this.keepAliveInput.setVisibility(View.VISIBLE);
    } else {
      this.keepAliveLabel.setVisibility(View.GONE);
      this.keepAliveInput.setVisibility(View.GONE);
    }
  }
  
  private void saveSettings() {
    boolean continueConnected = this.continueCheckBox.isChecked();
    String keepAliveInv = this.keepAliveInput.getText().toString();
    // Checked only when enabled: empty and " 0 " fail here, while "abc" passes and fails at
    // parseInt below.
    if (continueConnected && (Util.isEmpty(keepAliveInv) || keepAliveInv.trim().equals("0"))) {
      this.errorMessage = getString(R.string.ralbezo_in_keep_alive_not_valid);
      showErrorDialog();
    } else {
      if (continueConnected) {
        int keepAliveDays;
        try {
          keepAliveDays = Integer.parseInt(keepAliveInv.trim());
        } catch (NumberFormatException e) {
          this.errorMessage = getString(R.string.ralbezo_in_keep_alive_not_valid);
          showErrorDialog();
          // Returning before any write leaves all preferences unchanged and the screen open.
          return;
        }
        PreferenceStore.putBoolean(this, "cc", true);
        PreferenceStore.putInt(this, "ka", keepAliveDays);
        // Started only when the box went from off to on and the service is not already running; if
        // it was on already, only "ka" changes.
        if (continueConnected != this.continueEnabled) {
          if (!ContinueConnectionManagerService.isConnectionStarted(this))
            startContinueService();
        }
      } else {
        PreferenceStore.putBoolean(this, "cc", false);
        if (continueConnected != this.continueEnabled) {
          // Stopped only when the box went from on to off and the service is running.
          if (ContinueConnectionManagerService.isConnectionStarted(this))
            stopService(new Intent(this, ContinueConnectionService.class));
        }
      }
      // Reached only without a validation error, so an error dialog keeps the user on this screen.
      finish();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handled;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Back does not call super; the screen closes only through finish in saveSettings.
      saveSettings();
      handled = true;
    } else {
      handled = super.onKeyDown(keyCode, event);
    }
    return handled;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (buttonView == this.continueCheckBox) {
      setKeepAliveVisible(isChecked);
    }
  }
  
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    AlertDialog.Builder builder;
    switch (id) {
    case 0:
      builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.error);
      builder.setMessage(this.errorMessage);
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
    super.onPrepareDialog(id, dialog);
    switch (id) {
    case 0:
      AlertDialog alertDialog = (AlertDialog) dialog;
      alertDialog.setMessage(this.errorMessage);
      break;
    default:
      break;
    }
  }
  
  final void startContinueService() {
    DisplayMetrics dm = new DisplayMetrics();
    Display display = this.getWindowManager().getDefaultDisplay();
    display.getMetrics(dm);
  
    Intent intent = new Intent(this, ContinueConnectionService.class);
    // The service receives the default display width in pixels as the "screenWidth" extra.
    intent.putExtra("screenWidth", dm.widthPixels);
    startService(intent);
  }
}
