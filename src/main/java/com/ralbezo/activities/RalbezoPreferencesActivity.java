/*
 * Hosts the app's settings screen: each time it resumes it rebuilds the preference list from XML
 * and attaches a click or change listener to each entry. Background work answers through
 * onResponse, sorted by command: "j" for credit, "a" for the connection test and "ai" for the
 * version check. It also answers through putInt, setFlag and handleUpdateResult. These callbacks
 * put text in the shared fields message, errorMessage or latestVersion, then post numbered
 * messages to handler instead of touching views. The numbered dialogs are built in onCreateDialog
 * and their text is refreshed in onPrepareDialog. onResume registers the SMS listener and the
 * update broadcast receiver, and onPause removes both and cancels any running connection test.
 */
package com.ralbezo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.ralbezo.R;
import com.ralbezo.broadcastrcv.ReceivedSMSBroadcastReceiver;
import com.ralbezo.broadcastrcv.UpdateServicesReceiver;
import com.ralbezo.callback.PreferenceWriter;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.Payload;
import com.ralbezo.net.RequestListener;
import com.ralbezo.net.RequestSender;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.util.Util;
import com.ralbezo.util.concurrency.TaskExecutor;

import java.util.Hashtable;

@SuppressWarnings("deprecation")
public class RalbezoPreferencesActivity extends com.ralbezo.activities.CustomPreferenceActivity implements
        DialogInterface.OnCancelListener, ResponseListener, PreferenceWriter {

    static final String logTag = RalbezoPreferencesActivity.class.getCanonicalName();

    /**
     * message that has to be shown inside message dialog
     */
    private String message;

    /**
     * Result callbacks post numbered messages here instead of changing the UI directly. postUpdate
     * always uses message 0 and usually comes first, followed by a message that asks for a dialog.
     */
    private Handler handler = new PreferencesMessageHandler(this);
    /**
     * Null means the connection test found nothing to report. After showStatusMessage is set in
     * onResponse, this choice selects handler message 5 or message 6.
     */
    CharSequence errorMessage;

    /**
     * Written by showStatus just before it posts handler message 1.
     */
    String dialogTitle;

    /**
     * onCancel compares by identity with this field, so only cancelling this progress dialog stops
     * the connection test.
     */
    ProgressDialog progressDialog;
    /**
     * request used by the connection test
     */
    RequestListener connection;
    private UpdateServicesReceiver updateServicesReceiver;

    /**
     * Used for the plain message dialogs (ids 2 and 5), which have no buttons, so a touch outside
     * is the only way to close them apart from Back.
     */
    protected Dialog buildDialog(AlertDialog.Builder builder) {
        Dialog dialog;
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * id under which this activity registers with ReceivedSMSBroadcastReceiver
     */
    private int credit;


    /**
     * Runs the credit request on the shared TaskExecutor, off the UI thread. The answer returns as
     * a "j" response in onResponse while creditRequested is false.
     */
    private void loadCredit() {
        Runnable creditRunnable = new ConnectionTestRunnable(this);
        TaskExecutor.getInstance().execute(creditRunnable);
    }

    /**
     * Returns credit, widened from int. onResume registers under it and onPause passes it to
     * removeListener.
     */
    @Override
    public long getUpdateTime() {
        return credit;
    }

    /**
     * Message 0 comes before almost every result message in this class, so the progress state is
     * handled before the next dialog is asked for.
     */
    public void postUpdate() {
        Message msg = handler.obtainMessage(0);
        handler.sendMessage(msg);
    }

    private void setupAboutPreference() {
        final Preference aboutRalbezo = (Preference) findPreference("all_about_ralbezo");
        aboutRalbezo.setOnPreferenceClickListener(new AboutPreferenceClickListener(this));
    }

    private void setupAntispamPreference() {
        Preference antispamPreference = (Preference) findPreference("antispam_filter");
        antispamPreference.setOnPreferenceClickListener(new AntiSpamPreferenceClickListener(this));

    }

    private void setupBackupPreference() {
        Preference backupAB = (Preference) findPreference("backup_ab");
        backupAB.setOnPreferenceClickListener(new ShowDialogPreferenceClickListener(this));

    }

    private void setupBuyCreditPreference() {
        Preference buyCredit = (Preference) findPreference("buy_credit");
        buyCredit.setOnPreferenceClickListener(new BuyCreditClickListener(this));
    }

    /**
     * The host depends on Util.isItalian. The encoded packet header is appended as the "p" query
     * parameter of the recharge path.
     */
    final String buildRechargeUrl() {
        StringBuilder buf = new StringBuilder(Util.isItalian() ? "http://www.messenger-it.example" : "http://www.messenger-com.example");
        buf.append("/shopping/index/buy-recharge/?p=").append(PacketFactory.buildEncodedHeader());
        return buf.toString();
    }

    private void setupCharCounter() {
        CheckBoxPreference ucCheckBox = (CheckBoxPreference) findPreference("charCounter");
        ucCheckBox.setOnPreferenceChangeListener(new UcPreferenceChangeListener(this));

    }

    private void setupHideMessageText() {
        CheckBoxPreference hideMessageCheckBox = (CheckBoxPreference) findPreference("hide_message_text_in_notifications");
        hideMessageCheckBox.setOnPreferenceChangeListener(new HmPreferenceChangeListener(this));
    }

    private void setupPasscodeLock() {
        CheckBoxPreference pcCheckBox = (CheckBoxPreference) findPreference("passcode_lock");
        pcCheckBox.setOnPreferenceClickListener(new AccessCodePreferenceClickListener(this));
    }

    /**
     * Keeps the checkbox and the stored "be" flag the same, so the screen and later reads of the
     * store agree.
     */
    private void setPasscodeEnabled(boolean enabled) {
        CheckBoxPreference pcCheckBox = (CheckBoxPreference) findPreference("passcode_lock");
        pcCheckBox.setChecked(enabled);
        PreferenceStore.putBoolean(this, "be", enabled);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The two request codes read the result in opposite ways. For request 0, any result except
        // 100 enables the lock, so result 0 gives true and 100 gives false. For request 113, only
        // 230 enables it, so result 0 gives false.
        switch (requestCode) {
            case 0:
                setPasscodeEnabled(resultCode != 100);
                break;
            case 113:
                setPasscodeEnabled(resultCode == 230);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setupConnectionType() {
        Preference mi = (Preference) findPreference("connection_type");
        mi.setOnPreferenceClickListener(new PreferencesConnectionClickListener(this));
    }

    private void setupConnectionTest() {
        Preference connectionTest = (Preference) findPreference("connection_test");
        connectionTest.setOnPreferenceClickListener(new PreferencesDelegateClickListener(this));
    }

    private void setupDeleteThreads() {
        Preference delAllThreads = (Preference) findPreference("deleat_all_threads");
        delAllThreads.setOnPreferenceClickListener(new PreferencesShowDialogClickListener(this));
    }

    private void setupMoveCredit() {
        Preference moveCredit = (Preference) findPreference("move_credit");
        moveCredit.setOnPreferenceClickListener(new PreferencesMoveCreditClickListener(this));
    }
    
    private void setupNationalPrefix() {
        Preference nationalPrefix = (Preference) findPreference("setup_national_prefix");
        nationalPrefix.setOnPreferenceClickListener(new PreferencesNationalPrefixClickListener(this));
    }

    private void setupNotifications() {
        Preference rings = (Preference) findPreference("notifications");
        rings.setOnPreferenceClickListener(new PreferencesRingsClickListener(this));
    }

    private void setupSmsSender() {
        Preference smsSender = (Preference) findPreference("sms_sender");
        smsSender.setOnPreferenceClickListener(new PreferencesSenderClickListener(this));
    }

    private void setupUpdateServices() {
        Preference updateServices = (Preference) findPreference("setup_update_services");
        updateServices.setOnPreferenceClickListener(new PreferencesServicesUpdateClickListener(this));
    }

    
    private void setupNativeSms() {
        CheckBoxPreference nativeSMS = (CheckBoxPreference) findPreference("nativeSmsManaging");
        nativeSMS.setOnPreferenceChangeListener(new PreferencesModeChangeListener(this));
    }

    private void showVersion() {
        Preference version = (Preference) findPreference("version");
        String versionName;

        // If the package is not found, the method returns early and the version preference keeps
        // its XML title.
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag, "Unable to get app version");
            return;
        }

        StringBuilder buf = new StringBuilder(getString(R.string.ralbezo_version));
        buf.append(": ").append(versionName);
        version.setTitle(buf.toString());
    }

    /**
     * Called when user click on cancel button in progress dialog
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Dialogs other than progressDialog are ignored. Calling onError on the running request is
        // what ends a connection test that the user cancelled.
        if (dialog == progressDialog) {
            if (connection != null) {
                connection.onError();
            }
        }
    }

    @Override
    protected void onPause() {
        // Ends any running connection test so that no response comes back to a paused screen.
        if (connection != null) {
            connection.onError();
        }
        // Must use the same id that onResume registered under (getUpdateTime), or the listener
        // stays registered.
        ReceivedSMSBroadcastReceiver.removeListener(this.getUpdateTime());

        // deregister for updates
        try {
            // The catch allows for an unregister with no matching register, so a failure is logged
            // and does not stop onPause.
            unregisterReceiver(updateServicesReceiver);
        } catch (Exception e) {
            Log.e(logTag, "Failed to deregister receiver");
        }
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume clears and inflates this XML again before it attaches listeners, so this first
        // inflation only supplies the screen until the first resume.
        addPreferencesFromResource(R.xml.preferences_layout);
        setTitleText(R.string.other);
    }

    private void setupActualCredit() {
        Preference creditPreference = (Preference) findPreference("actual_credit");
        creditPreference.setOnPreferenceClickListener(new PreferencesCreditRequestClickListener(this));
    }

    /**
     * set summary text into credit preference
     */
    final void setCreditSummary(String summary) {
        // Callers on a background thread must reach this through the UI thread, as the credit path
        // does with runOnUiThread.
        Preference creditPreference = (Preference) findPreference("actual_credit");
        creditPreference.setSummary(summary);
    }


    /**
     * This is a method from standard Android SDK
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Android calls this once per id and caches the result. Later text changes for ids 2, 3, 4
        // and 5 are applied in onPrepareDialog.
        switch (id) {
            case 6:
                // The order of the items fixes the click indexes below: index 0 sends an email and
                // index 1 opens the forum.
                final CharSequence[] items = {getString(R.string.write_email),
                        getString(R.string.write_forum)};
                AlertDialog.Builder ab = new AlertDialog.Builder(this);
                ab.setTitle(R.string.help);
                ab.setCancelable(true);
                ab.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                sendEmail();
                                break;
                            case 1:
                                openForum();
                                break;
                        }
                    }

                });
                dialog = ab.create();
                break;
            case 7:
                AlertDialog.Builder updateDiag = new AlertDialog.Builder(RalbezoPreferencesActivity.this);
                updateDiag.setTitle(R.string.info);
                // latestVersion must already hold the formatted version from the "ai" response. It
                // is read only when the dialog is first built.
                updateDiag.setMessage(getString(R.string.new_version_available_other, latestVersion));
                updateDiag.setPositiveButton(getString(R.string.download), new PreferencesDialogRefreshListener(this));
                updateDiag.setNegativeButton(getString(R.string.cancel), new DismissDialogListener(this));
                dialog = updateDiag.create();
                break;
            case 2:
                AlertDialog.Builder errorDialog = new AlertDialog.Builder(RalbezoPreferencesActivity.this);
                errorDialog.setTitle(R.string.info);
                errorDialog.setMessage(message);
                dialog = buildDialog(errorDialog);
                break;
            case 5:
                AlertDialog.Builder errorDialog2 = new AlertDialog.Builder(RalbezoPreferencesActivity.this);
                errorDialog2.setTitle(R.string.error);
                errorDialog2.setMessage(errorMessage);
                dialog = buildDialog(errorDialog2);
                break;
            case 3:
                AlertDialog.Builder updateServices = new AlertDialog.Builder(RalbezoPreferencesActivity.this);
                updateServices.setTitle(R.string.info);
                updateServices.setMessage(message);
                updateServices.setPositiveButton(getString(R.string.yes), new PreferencesDialogUpdateListener(this));
                updateServices.setNegativeButton(getString(R.string.no), new PreferencesIgnoreClickListener(this));
                dialog = updateServices.create();
                break;
            case 4:
                AlertDialog.Builder updateServices2 = new AlertDialog.Builder(RalbezoPreferencesActivity.this);
                updateServices2.setTitle(R.string.info);
                updateServices2.setMessage(message);
                updateServices2.setPositiveButton(getString(R.string.ok), new PreferencesExitClickListener(this));
                updateServices2.setNegativeButton(getString(R.string.exit), new SuPermissionGrantListener(this));
                updateServices2.setOnCancelListener(new SuPermissionCancelListener(this));
                dialog = updateServices2.create();
                break;
            // Backup confirmation. Only the positive button starts BackupAddressBookClickListener,
            // and the neutral button only dismisses.
            case 0:
                AlertDialog.Builder backupAB = new AlertDialog.Builder(RalbezoPreferencesActivity.this);
                backupAB.setTitle(R.string.info);
                backupAB.setCancelable(true);
                backupAB.setMessage(R.string.backup_ab_warning);
                backupAB.setPositiveButton(R.string.ok, new BackupAddressBookClickListener(this));
                backupAB.setNeutralButton(R.string.cancel, new PreferencesDismissListener(this));
                dialog = backupAB.create();
                break;
            case 1:
                AlertDialog.Builder del = new AlertDialog.Builder(RalbezoPreferencesActivity.this);
                del.setTitle(R.string.warning);
                del.setMessage(getString(R.string.delete_all_thread_conf));
                del.setPositiveButton(getString(R.string.ok), new PreferencesResetDialogListener(this));
                del.setNegativeButton(getString(R.string.cancel), new PreferencesNoOpClickListener(this));
                dialog = del.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    protected void openForum() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://forum.messenger-it.example/"));
        startActivity(intent);
    }

    protected void sendEmail() {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"supportandroid@messenger-com.example"});
        // The message/rfc822 type limits the chooser to apps that handle email.
        emailIntent.setType("message/rfc822");
        startActivity(emailIntent);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Dialogs that were already built are reused, so message and errorMessage have to be set
        // again here each time. Without this, a second display would show the text from the first.
        switch (id) {
            case 3:  // UPDATE_SERVICES_CONFIRM
                final AlertDialog infoDialog = (AlertDialog) dialog;
                infoDialog.setMessage(message);
                break;
            case 4:  // UPDATE_SERVICES
                final AlertDialog infoDialog2 = (AlertDialog) dialog;
                infoDialog2.setMessage(message);
                break;
            case 5:
                AlertDialog errorMsg = (AlertDialog) dialog;
                errorMsg.setMessage(errorMessage);
                break;
            case 2:  // MESSAGE
                final AlertDialog infoDialog3 = (AlertDialog) dialog;
                infoDialog3.setMessage(message);
                break;
            default:
                break;
        }
        super.onPrepareDialog(id, dialog);
    }


    @Override
    protected void onResume() {
        // The listener is kept under getUpdateTime() (credit), the id onPause hands back to
        // removeListener. The receiver registered here is unregistered in onPause.
        ReceivedSMSBroadcastReceiver.addListener(this);

        // register for update services completion broadcasts
        IntentFilter filter = new IntentFilter("com.ralbezo.notifyUpdateServicesCompleted");
        this.updateServicesReceiver = new UpdateServicesReceiver(this);
        this.registerReceiver(this.updateServicesReceiver, filter);

        // Removing everything first keeps the inflation below from adding each preference twice,
        // once from onCreate and again on each resume.
        PreferenceScreen ps = this.getPreferenceScreen();
        if (ps != null) {
            ps.removeAll();
        }

        this.addPreferencesFromResource(R.xml.preferences_layout);

        // If a credit summary is already cached, it is shown without asking the server again. A
        // network request is made only when the cache is null.
        if (creditSummary == null) {
            loadCredit();
        } else {
            this.setCreditSummary(creditSummary);
        }
        // These have to run after the inflation above, because each findPreference must return the
        // newly created Preference objects to attach listeners to.
        setupNotifications();
        setupNativeSms();
        setupSmsSender();
        setupActualCredit();
        setupMoveCredit();
        setupBuyCreditPreference();
        setupNationalPrefix();
        setupAntispamPreference();
        setupCharCounter();
        setupHideMessageText();
        setupDeleteThreads();
        setupBackupPreference();
        setupUpdateServices();
        setupCheckNewVersion();
        setupConnectionTest();
        setupConnectionType();
        setupAboutPreference();
        setupHelp();
        showVersion();
        setupMessageTemplate();
        setupContacts();
        setupPasscodeLock();
        super.onResume();
    }

    private void setupContacts() {
        PreferenceCategory category = (PreferenceCategory) this.findPreference("contacts");
        // Build.VERSION.SDK is a string and is parsed here. Below FROYO the whole contacts
        // category is removed, and the method returns before it looks up the sort-order list.
        int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        if (sdkVersion < Build.VERSION_CODES.FROYO) {
            this.getPreferenceScreen().removePreference(category);
            return;
        }

        ListPreference sortOrder = (ListPreference) this.findPreference("contacts_sort_order");
        sortOrder.setOnPreferenceChangeListener(new ContactsSortOrderChangeListener(this));
    }

    private void setupCheckNewVersion() {
        Preference checkNewVersion = this.findPreference("check_new_version");
        checkNewVersion.setOnPreferenceClickListener(new CheckNewVersionClickListener(this));
    }

    private void setupMessageTemplate() {
        Preference mt = (Preference) this.findPreference("message_template");
        mt.setOnPreferenceClickListener(new MessageTemplateClickListener(this));
    }


    private void setupHelp() {
        Preference help = (Preference) this.findPreference("help");
        help.setOnPreferenceClickListener(new RalbezoPreferencesDialogClickListener(this));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void putString(String data, String key) {
    }

    @Override
    public void putInt(String data, int key) {
        // Only key 6 is handled. data becomes the error text and follows the same message sequence
        // (0 then 7) as showError.
        if (key == 6) {
            errorMessage = data;
            postUpdate();
            Message msg = handler.obtainMessage(7);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void setFlag(boolean data, int key) {
        // Only key 6 is handled. An update is always posted, and the information dialog is
        // requested only when data is true.
        if (key == 6) {
            postUpdate();
            if (data) {
                message = getString(R.string.ralbezo_in_no_msg);
                Message msg = handler.obtainMessage(2);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * True for a connection test the user started. onResponse sets it to false before its
     * automatic retry, so the retry's result is reported whatever its code.
     */
    private boolean showErrors = true;

    private boolean keepOpen = false;

    /**
     * Picks which of the two "j" paths in onResponse runs. onResponse always sets it back to false
     * after a requested credit answer.
     */
    protected boolean creditRequested = false;

    /**
     * creditSummary is used to maintain the credit summary displayed in credit
     * preference category, in case, this value has not to be requested because
     * actually retrieved
     */
    protected String creditSummary = null;
    
    /**
     * string used to hold new version available
     */
    private String latestVersion;


    @Override
    public void onResponse(ServerResponse response, String originalCommand) {
        // "j" has two uses. A requested credit check answers with text shown in a dialog, and the
        // background load started by loadCredit answers with amount "a" and currency "z", which go
        // into the credit preference.
        if (originalCommand.equalsIgnoreCase("j")) {
            if (creditRequested) {
                postUpdate();
                if (response.getCode() == 20) {
                    Hashtable<?, ?> params = response.getParams();
                    if (params != null) {
                        message = (String) params.get("t");
                        Message msg = handler.obtainMessage(2);
                        handler.sendMessage(msg);
                    }
                } else {
                    // A non-20 code is turned into display text by the response itself and shown
                    // with handler message 7.
                    errorMessage = response.getErrorMessage((String[]) null);
                    Message msg = handler.obtainMessage(7);
                    handler.sendMessage(msg);
                }
                creditRequested = false;
            } else {
                // Any exception in the background credit parse, such as a cast failure, is logged
                // and ignored, so the summary stays as it was.
                try {
                    if (response.getCode() == 20) {
                        Hashtable<?, ?> params = response.getParams();
                        if (params != null) {
                            String credit = (String) params.get("a");
                            String currencyCode = (String) params.get("z");
                            if (credit != null) {
                                runOnUiThread(new CreditWriteRunnable(this, credit, currencyCode));
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d(logTag, "Error in credit retrieving process");
                }
            }
        } else if (originalCommand.equalsIgnoreCase("a")) {
            // Clearing connection here makes the retry below create a new RequestSender and lets
            // onCancel and onPause see that no test is running.
            connection = null;
            boolean showStatusMessage = false;
            boolean retry = false;
            switch (response.getCode()) {
                case 10:
                    if (showErrors) {
                        errorMessage = getString(R.string.connection_test_connection_ko);
                        showStatusMessage = true;
                    }
                    break;
                case 11:
                    if (showErrors) {
                        errorMessage = getString(R.string.connection_test_sending_data_ko);
                        showStatusMessage = true;
                    }
                    break;
                // Unlike the other failure codes, the auth error text is set even when showErrors
                // is false. After a retry it is therefore still reported through message 6.
                case 12:
                    errorMessage = getString(R.string.connection_test_auth_error);
                    if (showErrors) {
                        showStatusMessage = true;
                    }
                    break;
                // The first 21 with showErrors true starts one retry with no dialog. A 21 during
                // that retry stores "uh" as false.
                case 21:
                    if (showErrors) {
                        retry = true;
                    } else {
                        try {
                            PreferenceStore.putBoolean(this,
                                    "uh", false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    if (showErrors) {
                        errorMessage = getString(R.string.connection_test_unknown_error);
                        showStatusMessage = true;
                    }
                    break;
            }
            // During a retry every result leads to a dialog. Only code 12 sets errorMessage, so,
            // for example, a retry that answers 20 leaves errorMessage null (cleared by
            // testConnection) and posts message 5.
            if (!showErrors) {
                showStatusMessage = true;
            }
            // The retry sends the same long-timeout packet as testConnection but does not show the
            // waiting status again.
            if (retry) {
                showErrors = false;
                Payload payload = PacketFactory.createLongTimeoutPacket();
                if (connection == null) {
                    connection = RequestSender.create();
                }
                connection.onStart();
                connection.send(payload, this, false, false);
            }
            if (showStatusMessage) {
                postUpdate();
                if (errorMessage == null) {
                    Message msg = handler.obtainMessage(5);
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage(6);
                    handler.sendMessage(msg);
                }
            }
        }
        // A separate if, not part of the chain above. "a" and "ai" differ ignoring case, so at
        // most one branch runs for a command.
        if (originalCommand.equalsIgnoreCase("ai")) {
            postUpdate();
            if (response.getCode() == 20) {
                String u = (String) response.getParams().get("u");
                // With code 20, getParams is used without a null check. A "u" value of 1 means a
                // newer version exists, and any other value, or a missing "u", reports the version
                // as up to date.
                if (u != null && Integer.parseInt(u) == 1) {
                    latestVersion = (String) response.getParams().get("v");
                    latestVersion = Util.formatVersion(latestVersion);
                    handler.sendMessage(handler.obtainMessage(10));
                } else {
                    message = getString(R.string.version_is_up_to_date);
                    handler.sendMessage(handler.obtainMessage(2));
                }
            } else {
                errorMessage = response.getErrorMessage((String[]) null);
                Message msg = handler.obtainMessage(7);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * errorMessage is cleared first, so that after the retry a null errorMessage means success
     * (message 5). The status message is posted before sending so it comes before any response.
     */
    final void testConnection() {
        Payload payload = PacketFactory.createLongTimeoutPacket();
        errorMessage = null;
        if (connection == null) {
            connection = RequestSender.create();
        }
        connection.onStart();
        showStatus(getString(R.string.setup_connection_test_waiting));
        connection.send(payload, this, false, false);
    }

    /**
     * The cancel listener is this activity, so cancelling goes through onCancel and ends the
     * connection test.
     */
    final void showProgress(String title, String message) {
        progressDialog = ProgressDialog.show(RalbezoPreferencesActivity.this, title, message);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(this);
    }

    /**
     * The text goes through dialogTitle and handler message 1, so this can be called from any
     * thread that can reach the handler.
     */
    protected void showStatus(String message) {
        dialogTitle = message;
        Message msg = handler.obtainMessage(1);
        handler.sendMessage(msg);
    }

    /**
     * Results 0 to 3 each set message and ask for dialog 2, 3 or 4. Result 3 also stores "su" as
     * true. Any other value only posts the update message.
     */
    public void handleUpdateResult(int result) {
        postUpdate();
        switch (result) {
            case 0:
                message = getString(R.string.update_services_ok);
                handler.sendMessage(handler.obtainMessage(2));
                break;
            case 1:
                message = getString(R.string.new_version_available);
                handler.sendMessage(handler.obtainMessage(2));
                break;
            case 2:
                message = getString(R.string.new_version_available_question);
                handler.sendMessage(handler.obtainMessage(3));
                break;
            case 3:
                message = getString(R.string.new_version_mandatory_update);
                PreferenceStore.putBoolean(this, "su", true);
                handler.sendMessage(handler.obtainMessage(4));
                break;
        }
    }

    /**
     * Opens this app's page through a market: URI with ACTION_VIEW. This throws if no app can
     * handle the scheme.
     */
    final void openMarket() {
        Uri uri = Uri.parse("market://details?id=com.ralbezo");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Any thread can call this, because the dialog is requested through handler message 7.
     */
    public void showError(String message) {
        errorMessage = message;
        postUpdate();
        Message msg = handler.obtainMessage(7);
        handler.sendMessage(msg);
    }

}
