/*
 * Runs the address-book backup as a step of a first-run wizard. The user first picks yes or no on
 * a choice panel. Progress is drawn inside the same layout, and the step ends by broadcasting that
 * the backup ran and returning result 100. Setting launchMode to 1 makes the parent class skip its
 * error dialogs and finish instead.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbezo.R;

public class BackupAddressBookWizard extends BackupAddressBookActivity {
	
	private static final String TAG7 = BackupAddressBookWizard.class.getCanonicalName();

	public BackupAddressBookWizard() {
		super(R.layout.backup_ab, R.string.backup_ab);
        // Must be set in the constructor so the parent class's mode checks see wizard mode from
        // the first call.
        launchMode = 1;
	}
	
	@Override
	protected void onBackupFinished() {
		// Broadcasts and returns 100 on every completion, whether the server reply was a success
		// or a failure.
		dismissProgress();
        // notify that the address book backup was executed
		sendBroadcast(new Intent("com.ralbezo.BACKUP_AB_EXECUTED"));
		setResult(100);
		finish();
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean handled;
		// Back does not leave the screen; it starts a read of the address book with backupMode
		// false, so nothing is backed up.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			loadAddressBook(false); // not a backup
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * Unlike the parent, nothing loads on start; only the yes and no button listeners are attached
	 * here.
	 */
	@Override
	protected void setupViews() {
		((Button)findViewById(R.id.buttonBackupABYes)).setOnClickListener(new BackupFlagOnClickListener(this));
		((Button)findViewById(R.id.buttonBackupABNo)).setOnClickListener(new BackupFlagOffClickListener(this));
	}
	
	@Override
	public void dismissProgress() {
		Message m = handler5.obtainMessage(3);
		handler5.sendMessage(m);
	}
	
	@Override
	public void showProgress(String message) {
		((LinearLayout) findViewById(R.id.backupAbDialog)).setVisibility(
                LinearLayout.GONE
        );

        ((RelativeLayout) findViewById(R.id.backupAbProgressDialog)).setVisibility(
                LinearLayout.VISIBLE
        );

        ((TextView) findViewById(R.id.messageForBackupABProgressBar)).setText(
                message
        );

    }
}
