/*
 * Yes/No screen using a layout with no title resource. Each button gets a listener holding this
 * activity, and stopContinueService lets them stop ContinueConnectionService.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.ralbezo.R;
import com.ralbezo.services.ContinueConnectionService;

public class ContinueConnectionDialogActivity extends GenericActivity {

  private static final String TAG = ContinueConnectionDialogActivity.class.getCanonicalName();
  
  public ContinueConnectionDialogActivity() {
    super(R.layout.continue_connection_dialog);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    Button yesButton = (Button) findViewById(R.id.buttonContinueConnectionYes);
    Button noButton = (Button) findViewById(R.id.buttonContinueConnectionNo);
    yesButton.setOnClickListener(new ContinueConnectionConfirmListener(this));
    noButton.setOnClickListener(new ContinueConnectionCancelListener(this));
  }
  
  final void stopContinueService() {
    // Uses stopService; if the service is not running, the call just returns false.
    stopService(new Intent(this, ContinueConnectionService.class));
  }
  
}
