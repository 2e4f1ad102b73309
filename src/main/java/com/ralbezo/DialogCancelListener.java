/*
 * Dialog button handler that cancels its dialog whatever button was pressed, so any
 * OnCancelListener on that dialog runs next.
 */
package com.ralbezo;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
		        	final RalbezoActivity activity;
		        	
		        	DialogCancelListener(RalbezoActivity activity){
		        		this.activity = activity;
		        	}
		        	
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                    }
}
