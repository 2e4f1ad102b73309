/*
 * Button listener whose callback does nothing; the dialog's own click handling, such as dismissing
 * it, is all that happens.
 */
package com.ralbezo;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
						final RalbezoActivity activity;
	
						NoOpClickListener(RalbezoActivity activity){
							this.activity = activity;
						}
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
}
