/*
 * Dialog button handler that closes the whole activity, not just the dialog, by calling finish.
 */
package com.ralbezo;

import android.content.DialogInterface;

class FinishListener implements DialogInterface.OnClickListener {
	final RalbezoActivity activity;

   FinishListener(RalbezoActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
