/*
 * Cancel listener whose callback does nothing; cancelling a dialog that uses it only closes the
 * dialog.
 */
package com.ralbezo;

import android.content.DialogInterface;

class NoOpCancelListener implements DialogInterface.OnCancelListener {
						final RalbezoActivity activity;
	
						NoOpCancelListener(RalbezoActivity activity){
							this.activity = activity;
						}
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
}
