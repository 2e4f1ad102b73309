/*
 * Runs a server connection test. The start button calls startTest, which resets the error state
 * and sends a long-timeout packet with this activity as listener. onResponse maps the response
 * code to an error message, retries once when code 21 arrives on the first attempt, and when the
 * test ends for type 0 posts message 2 (no error) or 3 (error) to ConnectionTestHandler. The
 * "type" extra, 0 by default, decides whether results are stored and reported.
 */
package com.ralbezo.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;

import com.ralbezo.R;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.Payload;
import com.ralbezo.net.RequestSender;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.util.Util;

public class ConnectionTestActivity extends GenericActivity implements ResponseListener {

  private static final String TAG = ConnectionTestActivity.class.getCanonicalName();

  private boolean             connectionFailed          = false;
  private boolean             authFailed                = false;
  /**
   * Cleared only when the retry is sent; once false, every later response ends the test.
   */
  private boolean             firstAttempt              = true;

  /**
   * Value 0 turns on result 1 on back, the "as" writes and the handler messages; other values only
   * close the progress dialog when done.
   */
  private int                 type                      = 0;
  
  int countryCodeIndex = 0;
  /**
   * Set false by code 12 on the first attempt; nothing in this class sets it back to true.
   */
  public boolean authenticated = true;
  
  /**
   * Receives message 2 or 3 from onResponse once a type 0 test ends.
   */
  private Handler handler = new ConnectionTestHandler(this);

  public ConnectionTestActivity() {
    super(R.layout.connection_test, R.string.app_name);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle extras = this.getIntent().getExtras();
    if (extras != null) {
      type = extras.getInt("type");
    }

    //launch test
    Button startTestButton = (Button) findViewById(R.id.buttonStart);
    startTestButton.setOnClickListener(new ConnectionTestStartClickListener(this));
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handled;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (type == 0)
        setResult(1);
      finish();
      handled = true;
    } else {
      handled = super.onKeyDown(keyCode, event);
    }
    return handled;
  }

  @Override
  public void onResponse(ServerResponse response, String reqOid) {
    // Cleared on each response so the retry branch fetches the sender again from the singleton.
    requestSender = null;
    boolean finished = false;
    boolean retry = false;
    switch (response.getCode()) {
    case 10:
      // Codes 10, 11 and 12 only set a message and finish on the first attempt; after the retry
      // the check after the switch ends the test.
      if (this.firstAttempt) {
        this.errorMessage = getString(R.string.connection_test_connection_ko);
        finished = true;
      }
      break;
    case 11:
      if (this.firstAttempt) {
        this.errorMessage = getString(R.string.connection_test_sending_data_ko);
        finished = true;
      }
      break;
    case 12:
      if (this.firstAttempt) {
        this.authenticated = false;
        finished = true;
      }
      this.errorMessage = getString(R.string.connection_test_auth_error);
      break;
    case 21:
      // on the first attempt, retry once
      if (this.firstAttempt) {
        // Type 0 records "as" as 1 here, and again after the switch if connectionFailed is still
        // set when the test ends.
        if (type == 0)
          PreferenceStore.putInt(this,
              "as",
              1);
        this.connectionFailed = true;
        retry = true;
      }
      else   {
        try {
          // A second code 21 switches "uh" to false; a failure writing it is only printed.
          PreferenceStore.putBoolean(this, "uh", false);
        } catch (Exception e) {
          e.printStackTrace();
        }
        this.authFailed = true;
    	}
      break;
    default:
      if (firstAttempt) {
        finished = true;
        this.errorMessage = getString(R.string.connection_test_unknown_error);
      }
      break;
    }
    // Example: first response 21 sends the retry without finishing; a second response 10 sets no
    // message, ends here, and with errorMessage null type 0 gets message 2.
    if (!firstAttempt)
      finished = true;
    
    if (retry) {
      firstAttempt = false;
      Payload payload = PacketFactory.createLongTimeoutPacket();
      if (requestSender == null)
        requestSender = RequestSender.getInstance();
      // Any request still pending on the sender is cancelled before the retry is sent.
      requestSender.cancel();
      requestSender.send(payload, this, false, false);
    }
    if (finished && type == 0) {
      if (connectionFailed)
        PreferenceStore.putInt(this, "as",
            1);
      // Index of "+39" in the country_code array for an Italian locale, otherwise of "+44".
      this.countryCodeIndex=Util.indexOf(getResources().getStringArray(R.array.country_code), Util.isItalianLocale()?"+39":"+44");
      dismissProgress();
      if(errorMessage == null){
        Message msg = handler.obtainMessage(2);
        handler.sendMessage(msg);
      } else {
        Message msg = handler.obtainMessage(3);        
        handler.sendMessage(msg);
      }
    } else if (finished) {
      dismissProgress();
    }
  }

  final void startTest() {
    Payload payload = PacketFactory.createLongTimeoutPacket();
    // Resets the message and both failure flags, but leaves firstAttempt and authenticated as they
    // are.
    this.errorMessage = null;
    connectionFailed = false;
    authFailed = false;
    if (requestSender == null)
      requestSender = RequestSender.getInstance();
    // The sender is reset before the progress dialog opens and the packet is sent.
    requestSender.reset();
    showProgress(getString(R.string.setup_connection_test_waiting));
    requestSender.send(payload, this, false, false);
  }
  
  @Override
  protected void initLayout() {
    // Android requires the custom title feature to be requested before setContentView; the title
    // layout is then set after the content.
    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    setContentView(layoutResId);
    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_only_image);
  }

}
