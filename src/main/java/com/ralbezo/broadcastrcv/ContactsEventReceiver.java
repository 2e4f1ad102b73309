package com.ralbezo.broadcastrcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralbezo.util.concurrency.TaskExecutor;

/**
 * Registered by RalbezoActivity for "com.ralbezo.BACKUP_AB_EXECUTED". After an address-book
 * backup the contacts are read again, off the UI thread.
 */
public class ContactsEventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		TaskExecutor.getInstance().execute(new ContactsRefreshTask(this));
	}
}
