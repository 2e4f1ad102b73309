package com.ralbezo.activities;

import android.os.Handler;
import android.os.Message;
import android.widget.AutoCompleteTextView;

import com.ralbezo.R;

class SendHandler extends Handler {
	private final SendMessageActivity activity;
	
	SendHandler(SendMessageActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Runs on the Handler's looper thread; most codes show the dialog with the same id.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				activity.showDialog(1);
				break;
			case 5:
				activity.showDialog(5);
				break;
			case 4:
				activity.showDialog(4);
				break;
			case 3:
				activity.showDialog(3);
				break;
			case 2:
				activity.showDialog(2);
				break;
			case 10:
				// The progress dialog is dismissed before the completion handler runs.
				activity.dismissProgress();
				SendMessageActivity.onProgressFinished(activity);
				break;
			case 6:
				AutoCompleteTextView numberView = (AutoCompleteTextView)activity.findViewById(R.id.destNumbers);
				// msg.obj must be a non-null String; the cursor is then placed at the end of it.
				numberView.setText((String)msg.obj);
				numberView.setSelection(((String)msg.obj).length());
				break;
		}	
	}
}
