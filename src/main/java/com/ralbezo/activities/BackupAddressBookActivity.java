/*
 * Shows which address-book contacts also use the service, after reading the address book and
 * optionally backing it up to the server. loadAddressBook shows progress and runs
 * BackupAddressBookRunnable on the shared TaskExecutor, handing it this activity.
 * sendBackupRequest then either sends requestParams or ends early when contactEntries is empty.
 * The server reply reaches onResponse, which fills selectedContacts, syncs the local database and
 * ends through onBackupFinished. launchMode switches between the plain screen (0), which reports
 * failures in dialogs, and the wizard subclass (1), which mostly just finishes.
 */
package com.ralbezo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralbezo.R;
import com.ralbezo.adapters.BackupContactAdapter;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.prefs.RalbezoDatabase;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.model.Contact2;
import com.ralbezo.net.Payload;
import com.ralbezo.net.RequestSender;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.form.FormData;
import com.ralbezo.util.concurrency.TaskExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class BackupAddressBookActivity extends GenericActivity implements
		ResponseListener {
	private static final String TAG6 = BackupAddressBookActivity.class.getCanonicalName();

    private CharSequence infoMessage3;
	private boolean hasSelectedContacts = false;
	protected String[] selectedContacts = null;

	/**
	 * Completion is routed through this handler: onBackupFinished posts message 1 to it rather
	 * than updating the screen directly.
	 */
	protected Handler handler5 = new BackupAddressBookHandler(this);

	/**
	 * Kept in the same order as the server's "s" and "o" flag arrays, because
	 * handleContactsResponse matches flags to contacts by index.
	 */
	Vector contacts;
	Contact2[] contactEntries;

	Payload requestParams;
	// 0 = normal launch, 1 = first-run wizard
	protected int launchMode = 0;
    /**
     * Set on every loadAddressBook call; it picks which waiting message the progress shows.
     */
    boolean backupMode;

    public BackupAddressBookActivity() {
		super(R.layout.backup_ab_list, R.string.who_uses_ralbezo);
	}

	public BackupAddressBookActivity(final int layout, final int title) {
		super(layout, title);
	}

	/**
	 * Lists the matched names, or a single row saying nobody uses the service when there are none.
	 */
	protected void showContacts() {
		dismissProgress();
		final ListView lv = (ListView) findViewById(R.id.contactsRalbezoList);
		final BackupContactAdapter adapter;
		if (selectedContacts != null && selectedContacts.length > 0) {
			// load normally

			List myList = Arrays.asList(selectedContacts);
			// The names are put through a set to drop duplicates, nulls are removed, and the rest
			// is sorted. For example ["Bo","Al","Bo",null] becomes ["Al","Bo"].
			HashSet uniqueItems = new HashSet(myList);
			List<String> uniqueValues = new ArrayList<String>(uniqueItems);
			// removeAll with a one-element list of null removes every null entry, not just the
			// first.
			uniqueValues.removeAll(Arrays.asList((String) null));
			Collections.sort(uniqueValues);

			adapter = new BackupContactAdapter(this,
					R.layout.ab_backup_contact_item, uniqueValues);
		} else {
			// adapt the layout to say "nobody uses ralbezo"
			adapter = new BackupContactAdapter(this,
					R.layout.ab_backup_contact_item, Arrays
					.asList(getString(R.string.backup_ab_anyone_use_ralbezo)));
		}
		lv.setAdapter(adapter);
	}

	@Override
	protected void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		setupViews();
	}

	protected void setupViews() {
        loadAddressBook(true);
	}

	/**
	 * @param backupMode true to back up the address book, false to only analyze it
     */
	public void loadAddressBook(final boolean backupMode) {
		// load contacts from addressbook
        this.backupMode = backupMode;
		// In the wizard the yes/no backup panel is still showing, so it is hidden before the
		// progress view takes its place.
		if(launchMode == 1) {
			hideBackupDialog();
		}
		if(this.backupMode) {
			showProgress(getString(R.string.setup_save_ab_waiting_backup_ab));
		} else {
			showProgress(getString(R.string.setup_save_ab_waiting_analyze_ab));
		}

		BackupAddressBookRunnable contactsLoader = new BackupAddressBookRunnable(this);

		// The address book is read off the calling thread; results come back through
		// sendBackupRequest and onResponse.
		TaskExecutor.getInstance().execute(contactsLoader);
    }

	private void hideBackupDialog() {
        ((LinearLayout) findViewById(R.id.backupAbDialog)).setVisibility(
                LinearLayout.GONE
        );

        // Switches the activity to a translucent, title-less fullscreen theme once the choice
        // panel is gone.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	/**
	 * Requires contactEntries and requestParams to be filled in first; the reply arrives
	 * asynchronously in onResponse with this activity as listener.
	 */
	final void sendBackupRequest() {
		if (contactEntries != null && contactEntries.length > 0) {
			
			// The sender is fetched lazily from its singleton on first use and then reused.
			if(requestSender == null) {
				requestSender = RequestSender.getInstance();
			}

			try {
				requestSender.send(requestParams, this, false, false);
			} catch (Exception e) {
				dismissProgress();
				errorMessage = getString(R.string.response_ko_communication_problem);
				showErrorDialog();
			}

		} else {
			// nothing to do
			// save the final settings
			PreferenceStore.putInt(this, "as", 100);

			// With nothing to upload, the same "as" value of 100 is stored that a server reply
			// would store, so both paths leave the same setting.
			dismissProgress();
			// The normal screen explains that there was nothing to do in info dialog 1, whose
			// cancel closes the activity. The wizard returns result 1000 to its caller instead.
			if(launchMode == 0) {
				infoMessage3 = getString(R.string.backup_ab_nothing_todo);
				this.showDialog(1);
			} else {
				this.setResult(1000);
				finish();
			}
		}
	}

	@Override
	public void onResponse(final ServerResponse response,
			final String operation) {
		// save the final settings
		PreferenceStore.putInt(this, "as", 100);

		// Code 20 means the contacts were accepted; any other code is treated as a failure.
		switch (response.getCode()) {
		case 20:
			// contacts uploaded correctly
			try {
				// A false result means an error dialog is already showing, so the finish step is
				// skipped.
				if (!handleContactsResponse(response)) {
					return;
				}
				break;
			} catch (Exception e) {
				// A parsing failure is shown as an error only on the normal screen; the wizard
				// still completes.
				if(launchMode == 0) {
					errorMessage = getString(R.string.response_ko_unexpected_error);
					showErrorDialog();
					return;
				} else {
					onBackupFinished();
				}
				break;
			}
		default:
			dismissProgress();

			// Only the normal screen shows the server's error text and stops here; the wizard
			// falls through and finishes anyway.
			if(launchMode == 0) {
				errorMessage = response
						.getErrorMessage((String[]) null);
				showErrorDialog();
				return;
			}
			break;
		}
		// Reached after success, and in wizard mode also after a failure.
		onBackupFinished();
	}

	/**
	 * "s" and "o" hold one flag per entry of contacts, in the same order. s[i] equal to "1" marks
	 * contact i. For example s = ["0","1","1"] keeps the names of entries 1 and 2. Returns false
	 * when a length mismatch was shown as an error.
	 */
	private boolean handleContactsResponse(ServerResponse response) {
		Hashtable hashTable = response.getObjects();

		String[] o = null;
		// Any "o" array ever received sets hasSelectedContacts, and that field is never reset to
		// false.
		FormData objects = (FormData) hashTable.get("o");

		if (objects != null) {
			hasSelectedContacts = true;
			o = objects.getValues();
		}

        String[] s = null;
		boolean isSelected = true;
        FormData selected = (FormData) hashTable.get("s");

		if (selected != null) {
            s = selected.getValues();
        } else {
            isSelected = false;
        }

		// The database is only touched when contacts were loaded and the server sent at least one
		// of the two arrays.
		if (contacts != null && (hasSelectedContacts || isSelected)) {
			final int entriesSize = contacts.size();

			Vector vector = new Vector();

            // Collects the full name of each contact whose flag is "1". Entry i of s is read
            // against contacts element i.
            for(int i=0; s != null && i<s.length; i++){
                if(s[i].equals("1")){
                    vector.add(((Contact2)contacts.elementAt(i)).getFullName());
                }
            }
            selectedContacts = new String[vector.size()];
            vector.toArray(selectedContacts);

            // The length checks apply only on the normal screen. The wizard passes the arrays to
            // the database even when their lengths differ from the contact count.
            if(launchMode == 0) {
                if (isSelected
	                && s.length != entriesSize) {
                    errorMessage = getString(R.string.response_ko_communication_problem);
			        showErrorDialog();
			        return false;
		        }
		        if (hasSelectedContacts
						&& (o.length != entriesSize)) {
					errorMessage = getString(R.string.response_ko_communication_problem);
					showErrorDialog();
					return false;
				}	
            }

			// update the contacts in the database
			RalbezoDatabase.getInstance(this).syncContacts(contacts, s, o, isSelected, hasSelectedContacts);
		}
		return true;
	}

	/**
	 * The wizard subclass overrides this to finish directly instead of posting to the handler.
	 */
	protected void onBackupFinished() {
		Message m = handler5.obtainMessage(1);
		handler5.sendMessage(m);
	}

	@Override
	protected Dialog onCreateDialog(final int dialogId) {
        Dialog dialog;
		switch (dialogId) {
            // Dialog 0 shows errorMessage and dialog 1 shows infoMessage3, each read when the
            // dialog is built; cancelling either one closes the activity.
            case 0:
                AlertDialog.Builder builderError = new AlertDialog.Builder(this);
                builderError.setTitle(R.string.error);
                builderError.setMessage(errorMessage);
                builderError.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(final DialogInterface dialog) {
						BackupAddressBookActivity.this.finish();
					}
				});
                dialog = createDialog(builderError);
                break;
            case 1:
                AlertDialog.Builder builderInfo = new AlertDialog.Builder(this);
                builderInfo.setTitle(R.string.info);
                builderInfo.setMessage(infoMessage3);
                builderInfo.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(final DialogInterface dialog) {
						BackupAddressBookActivity.this.finish();
					}
				});
                dialog = createDialog(builderInfo);
                break;
        default:
            dialog = super.onCreateDialog(dialogId);
		}
        return dialog;
	}
}
