/*
 * Notification and ring settings screen. onCreate binds the views, shows progress and sends a
 * basic packet. In onResponse, any code except 20 opens error dialog 0. Otherwise a caller tag "u"
 * posts a ring count of 4 to the UI thread, and any other reply is parsed into ringSettings and
 * redrawn there. The retry and ring-count helpers edit those SenderNumber objects in place, and
 * sendRingSettingsRequest serializes them back. saveSettings persists the keep-alive choice under
 * "cc" and "ka", starts or stops ContinueConnectionManagerService, and switches which broadcast
 * receiver component is enabled.
 */
package com.ralbezo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.ralbezo.R;
import com.ralbezo.broadcastrcv.ConnectivityChangeBroadcastReceiver;
import com.ralbezo.broadcastrcv.PhoneStateChangedReceiver;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.model.SenderNumber;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.Payload;
import com.ralbezo.net.RequestSender;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.form.Attributes;
import com.ralbezo.form.FormData;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.services.ContinueConnectionManagerService;
import com.ralbezo.util.Util;
import com.ralbezo.util.concurrency.TaskExecutor;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Manage rings activity.
 */
public class RingsSettingActivity extends GenericActivity implements ResponseListener {
    ToggleButton pushAlertToggle;
    LinearLayout keepAlivePanel;
    ToggleButton ringToggle;
    /**
     * Compared with the current toggle state in saveSettings; the start intent is sent only when
     * the two differ.
     */
    private boolean keepAliveWasEnabled;
    private String keepAliveText;
    private boolean keepAliveEnabled;
    String outgoingSound;
    String notificationSound;
    /**
     * Null until the first successful settings reply is parsed; the back key checks it, and the
     * loops that edit it require it to be set.
     */
    Vector<SenderNumber> ringSettings;
    private CheckBox interceptRingCheck;
    RelativeLayout interceptRingPanel;
    CheckBox retryRingCheck;
    RelativeLayout retryRingPanel;
    private EditText keepAliveInput;
    private static final String TAG = RingsSettingActivity.class.getCanonicalName();


    /**
     * Instantiates a new rings setting activity.
     */
    public RingsSettingActivity() {
        super(R.layout.ring_config_for_number, R.string.notifications);
    }

    /**
     * Bind views.
     */
    private void bindViews() {
        this.pushAlertToggle = (ToggleButton) findViewById(R.id.pushAlert);

        this.ringToggle = (ToggleButton) findViewById(R.id.ring);

        this.keepAlivePanel = (LinearLayout) findViewById(R.id.keepAliveConfigPanel);

        this.keepAliveInput = (EditText) findViewById(R.id.keepAliveValue);


        // The keep-alive interval shows 2 when the "ka" preference has never been saved.
        int keepAliveTimeout = PreferenceStore.getInt(this, "ka", 2);
        this.keepAliveInput.setText("" + keepAliveTimeout);

        this.interceptRingPanel = (RelativeLayout) findViewById(R.id.interceptRingSetting);
        this.interceptRingCheck = (CheckBox) findViewById(R.id.interceptRingSettingValue);
        this.retryRingPanel = (RelativeLayout) findViewById(R.id.retryRingSetting);
        this.retryRingCheck = (CheckBox) findViewById(R.id.retryRingSettingValue);

        // Intercept ring defaults to checked when "ir" has never been saved.
        final boolean interceptRing = PreferenceStore.getBoolean(this, "ir", true);

        this.interceptRingCheck.setChecked(interceptRing);


        this.pushAlertToggle.setOnCheckedChangeListener(new InterceptToggleListener(this));
        this.ringToggle.setOnCheckedChangeListener(new RetryToggleListener(this));


    }


    /**
     * Save the settings of the keep alive.
     */
    final void saveSettings() {
        this.keepAliveEnabled = this.pushAlertToggle.isChecked();
        this.keepAliveText = this.keepAliveInput.getText().toString();
        // With keep-alive on, empty text and "0" are rejected, including "0" with surrounding
        // spaces; "5" passes and is stored as 5. With keep-alive off, the text is not checked at
        // all.
        if (this.keepAliveEnabled && (Util.isEmpty(this.keepAliveText) || this.keepAliveText.trim().equals("0"))) {
            this.errorMessage = getString(R.string.ralbezo_in_keep_alive_not_valid);
            this.showErrorDialog();
            return;
        } else if (this.keepAliveEnabled) { //save keep alive settings if enabled
            PreferenceStore.putBoolean(this, "cc", true);
            PreferenceStore.putInt(this, "ka", Integer.parseInt(this.keepAliveText));

            if (this.keepAliveEnabled != this.keepAliveWasEnabled) {
                Intent service = new Intent(this, ContinueConnectionManagerService.class);
                service.putExtra("action", "start");
                startService(service);
            }
            // With keep-alive on, phone state listening stops and its receiver is disabled, and
            // the connectivity receiver is enabled; the else branch reverses both receivers.
            PhoneStateChangedReceiver.stopListening(this);
            this.setPhoneStateReceiverEnabled(false);
            this.setConnectivityReceiverEnabled(true);
        } else { //disable the keep alive if unchecked
            PreferenceStore.putBoolean(this, "cc", false);
            // A stop intent is sent only when the service reports a started connection, so the
            // service is not started just to be stopped.
            boolean connectionStarted = ContinueConnectionManagerService.isConnectionStarted(this);
            if (connectionStarted) {
                Intent intent = new Intent(this, ContinueConnectionManagerService.class);
                intent.putExtra("action", "stop");
                startService(intent);
            }
            this.setPhoneStateReceiverEnabled(true);
            this.setConnectivityReceiverEnabled(false);
        }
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

        switch (id) {

            case 0:

                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.error);
                builder.setMessage(this.errorMessage);
                builder.setOnCancelListener(new DialogCancelListener(this));
                dialog = createDialog(builder);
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
      * @see android.app.Activity#onCreate(android.os.Bundle)
      */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bindViews();

        this.progressMessage = getString(R.string.requesting);
        // The progress stays up until a reply arrives; onResponse dismisses it on the failure
        // path.
        this.showProgress(this.progressMessage);

        final Payload request = PacketFactory.createBasicPacket();

        if (this.requestSender == null) {
            this.requestSender = RequestSender.getInstance();
        }


        // The reply comes back through onResponse, which fills ringSettings on success.
        requestSender.send(request, this, false, false);

    }

    /*
      * (non-Javadoc)
      *
      * @see android.app.Activity#onKeyDown(int,
      * android.view.KeyEvent)
      */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed without calling super: if settings were loaded,
        // RingsNotificationRunnable is handed to TaskExecutor, and then the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (this.ringSettings != null) {
                RingsNotificationRunnable notifyTask = new RingsNotificationRunnable(this);

                TaskExecutor.getInstance().execute(notifyTask);
            }

            this.finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Apply the retry ring setting to every sender number
     */
    protected void applyRetryRingSetting() {
        // Requires ringSettings to be loaded; every number gets the same value from the retry
        // checkbox.
        boolean checked = this.retryRingCheck.isChecked();
        for (final Object aRingSettings : this.ringSettings) {
            SenderNumber senderNumber = (SenderNumber) aRingSettings;
            senderNumber.setRalbezoEnabled(checked);
        }
    }

    /**
     * Store the intercept ring setting
     */
    protected void saveInterceptRingSetting() {
        PreferenceStore.putBoolean(this, "ir", this.interceptRingCheck.isChecked());
    }

    /*
      * (non-Javadoc)
      *
      * @see android.app.Activity#onStart()
      */
    @Override
    protected void onStart() {
        super.onStart();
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
        // Only code 20 counts as success.
        boolean retBool = isFailureCode(statusCode);
        if (retBool) {
            this.dismissProgress();

            // Uses the static lookup by status code, not the response object's own message.
            this.errorMessage = ServerResponse.getErrorMessage(statusCode, null);
            this.showErrorDialog();
        } else {
            // The caller tag picks the path: "u" posts a ring count of 4, and anything else is
            // treated as a settings reply to parse and redraw.
            if (caller.equals("u"))
                postRingCountUpdate(4);
            else {
                this.parseRingSettings(r);
                this.refreshRingsView();
            }
        }
    }

    private void postRingCountUpdate(int rings) {

        // runOnUiThread runs the task at once when already on the UI thread, and otherwise posts
        // it there.
        this.runOnUiThread(new RingsCheckedRunnable(this, rings));
    }

    /**
     * Refresh rings view.
     */
    private void refreshRingsView() {

        this.runOnUiThread(new RingsSettingsUpdater(this));
    }

    /**
     * Set the ring count for each number
     *
     * @param ringCount The ringcount
     */
    void setRingsCount(int ringCount) {
        // Overwrites the priority of every loaded number with the same count; ringSettings must
        // already be set.
        for (final Object aRingSettings : this.ringSettings) {
            SenderNumber senderNumber = (SenderNumber) aRingSettings;
            senderNumber.setPriority(ringCount);
        }

    }

    /**
     * Parse the ring settings request response
     *
     * @param r The response
     */
    private void parseRingSettings(ServerResponse r) {
        Hashtable<String, String> params = r.getParams();

        // A missing "o" or "s" keeps the previous sound value; a missing "n" gives a ring count of
        // 0, and a non-numeric one throws NumberFormatException.
        String outS = (String) params.get("o");
        if (outS != null)
            this.outgoingSound = outS;

        String soundS = (String) params.get("s");
        if (soundS != null)
            this.notificationSound = soundS;

        String ringS = (String) params.get("n");
        int ringCount;
        if (ringS != null)
            ringCount = Integer.parseInt(ringS);
        else
            ringCount = 0;

        // Each entry of the "p" object becomes a SenderNumber with number "n", flags "s", "b" and
        // "a", and the shared ring count as its priority.
        FormData mobs = (FormData) (r.getObjects().get("p"));
        Attributes[] entries = mobs.getEntries();

        // A fresh Vector replaces any list from an earlier reply.
        this.ringSettings = new Vector();

        int j = entries.length;
        int k = 0;

        SenderNumber sn;
        for (; k < j; k++) {
            Attributes attr = entries[k];
            sn = new SenderNumber();
            sn.setNumber(attr.getAttribute("n"));
            sn.setValidForRalbezo(this.parseBooleanFlag(attr.getAttribute("s")));
            sn.setSmsEnabled(this.parseBooleanFlag(attr.getAttribute("b")));
            sn.setRalbezoEnabled(this.parseBooleanFlag(attr.getAttribute("a")));
            sn.setPriority(ringCount);
            ringSettings.add(sn);

        }

    }

    /**
     * Parses the boolean flag
     *
     * @param k
     * @return true if the flag equals 1
     */
    private boolean parseBooleanFlag(String k) {
        // Only the integer 1 is true: "1" gives true, "0" or "2" give false, and a null or
        // non-numeric value throws NumberFormatException.
        return Integer.parseInt(k) == 1;
    }

    /**
     * Check if the server response is an error or not
     *
     * @param ret The server response code
     * @return True if it is an error response
     */
    private boolean isFailureCode(int ret) {
        return ret != 20;

    }


    /**
     * Sending of the ring settings
     */
    final void sendRingSettingsRequest() {

        // Sends both sounds, the serialized sender list and a flag of 0; the reply is handled by
        // onResponse.
        final Payload update = PacketFactory.createSendersPacket(this.notificationSound, this.outgoingSound, Util.serializeSenderNumbers(this.ringSettings), 0);

        if (this.requestSender == null) {
            this.requestSender = RequestSender.getInstance();
        }

        this.requestSender.send(update, this, false, false);

    }


    /**
     * Sets the connectivity broadcast receiver
     *
     * @param value If the receiver is to activate or not
     */
    private void setConnectivityReceiverEnabled(boolean value) {
        // Enables or disables the receiver component through Util.setComponentEnabled, rather than
        // registering it at runtime.
        Util.setComponentEnabled(this, ConnectivityChangeBroadcastReceiver.class, value);
    }


    /**
     * Sets phone state receiver.
     *
     * @param value if the receiver is to activate or not
     */
    private void setPhoneStateReceiverEnabled(boolean value) {
        Util.setComponentEnabled(this, PhoneStateChangedReceiver.class, value);
    }
}
