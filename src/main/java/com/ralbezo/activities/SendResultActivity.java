/*
 * Shows the outcome of a multi-recipient send as a read-only list of name/result pairs, both taken
 * from the launching intent. An optional info message opens at start in dialog 1. When at least
 * one send failed, a resend button is shown. Two marker extras relabel or hide parts of the
 * screen, and only their presence counts, not their value.
 */
package com.ralbezo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.adapters.ResultAdapter;
import com.ralbezo.pair.Pair;
import com.ralbezo.util.Util;

import java.util.ArrayList;

public class SendResultActivity extends GenericActivity{
	
	private static final String TAG = SendResultActivity.class.getCanonicalName();
	private String[] results;
	private String[] names;
	private String text;
	private boolean oneErrorAtLeast;
	/**
	 * Raw list of Pair objects, one for each entry in results, handed to ResultAdapter.
	 */
	private ArrayList resultItems;
	
	public SendResultActivity(){
		super(R.layout.multiple_send_result, R.string.sent_messages_screen_title);
	}
	
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		ListView lv = (ListView) this.findViewById(R.id.multipleSendResult);
		resultItems = new ArrayList();
        Bundle bundle = getIntent().getExtras();
        // With no extras, results stays null and oneErrorAtLeast stays false, so the screen shows
        // an empty list and no resend controls.
        if (bundle != null) {
            text = bundle.getString("text");
            results = bundle.getStringArray("results");
            names = bundle.getStringArray("names");
            oneErrorAtLeast = bundle.getBoolean("oneErrorAtLeast");
            // Only key presence is tested, so putting the key with any value, even false, triggers
            // the invite variant.
            if(bundle.containsKey("isSendInvitesResult")){
            	((LinearLayout) this.findViewById(R.id.resendButtonPanel)).setVisibility(View.GONE);
            	this.setTitleText(this.getString(R.string.invite_send_result_title));
            }
            // In the status-update variant the resend button gets its own label and is stretched
            // to the full width of its row.
            if(bundle.containsKey("isSendIStatusUpdateResult")){
            	this.setTitleText(this.getString(R.string.multiple_sends_results_title));
            	Button sendResultCloseBtn =(Button) this.findViewById(R.id.resendSMSButton);
            	sendResultCloseBtn.setText(R.string.multiple_sends_results_resend_button);
            	sendResultCloseBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            	TextView resendText = (TextView) this.findViewById(R.id.resendText);
            	resendText.setText(R.string.multiple_sends_results_resend_label);
            }
        }
        // The resend text, the button and the separator line appear only when the sender reported
        // a failure. In that case the button's handler is SendResultCloseClickListener.
        if(oneErrorAtLeast){
        	TextView resendText = (TextView) this.findViewById(R.id.resendText);
        	resendText.setVisibility(View.VISIBLE);
        	Button sendResultCloseBtn =(Button) this.findViewById(R.id.resendSMSButton);
        	sendResultCloseBtn.setVisibility(View.VISIBLE);
        	sendResultCloseBtn.setOnClickListener(new SendResultCloseClickListener(this));
        	this.findViewById(R.id.lineId).setVisibility(View.VISIBLE);
        }
        if(results != null){
	        // names[i] is read for every results[i]. If names is shorter or null, the exception is
	        // logged and that row is skipped, so the list can hold fewer rows than results.
	        for(int i=0,len=results.length; i<len; i++){
	        	try{
	        		resultItems.add(new Pair(names[i], results[i]));
	        	}catch(Exception ex){
	        		Log.e(TAG, ex.toString());
	        	}
	        }
        }
        lv.setAdapter(new ResultAdapter(this, R.layout.send_result, resultItems));
        
        // The list is only for display, so rows are neither clickable nor selectable.
        lv.setEnabled(false);
        lv.setChoiceMode(ListView.CHOICE_MODE_NONE);
        // text is checked for null before Util.isEmpty, and the info dialog opens only for a
        // non-empty message.
        if(text!=null && !Util.isEmpty(text))
        	showDialog(1);
	}
	
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.info);
				builder.setMessage(text);
				result = this.createDialog(builder);
				break;
			default:
				result = super.onCreateDialog(id);
				break;
		}
		return result;
	}
	
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case 1:
				((AlertDialog) dialog).setMessage(text);
				break;
			default:
				break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back always ends the screen with RESULT_CANCELED and consumes the key.
				this.setResult(RESULT_CANCELED);
				this.finish();
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

}
