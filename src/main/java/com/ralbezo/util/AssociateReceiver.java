package com.ralbezo.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralbezo.R;

class AssociateReceiver extends BroadcastReceiver {

	final SmsSender owner;
	
	AssociateReceiver(SmsSender owner) {
		this.owner = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
 
		int message_code = getResultCode();
		// finishAction fires only when sentCount reaches partCount exactly. Every non-OK part result
		// reports an error, so one send can report several.
		switch (message_code) {
			case Activity.RESULT_OK:
				owner.sentCount++;
				if(owner.sentCount == owner.partCount)
					owner.listener.finishAction();			
				break;
			default: 
				owner.listener.finishActionWithMessage(owner.context.getString(R.string.associate_new_number_ko)); 
		}    
	}


}
