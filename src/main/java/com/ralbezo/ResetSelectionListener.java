/*
 * Does the same as ClearSelectionListener: selectedPosition becomes -1, so no conversation row
 * stays chosen.
 */
package com.ralbezo;

import android.content.DialogInterface;

class ResetSelectionListener implements DialogInterface.OnClickListener {
	final RalbezoActivity activity;

   ResetSelectionListener(RalbezoActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.selectedPosition = -1;
	}
}
