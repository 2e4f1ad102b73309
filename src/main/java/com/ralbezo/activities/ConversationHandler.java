/*
 * Dispatches UI-thread messages for ConversationActivity. Most codes show a dialog by id; others
 * reload messages, refresh the list, clear the input and attachment, pick a sender and send, or
 * finish preparing an image message. Codes it does not handle go on to the activity's uiHandler.
 */
package com.ralbezo.activities;

import android.os.Handler;
import android.os.Message;

@SuppressWarnings("deprecation")
class ConversationHandler extends Handler
{
	final ConversationActivity activity;
	ConversationHandler(ConversationActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) 
	{
		switch(msg.what)
		{
		case 7:
			activity.showDialog(11);
			break;
		case 8:
			activity.showDialog(12);
			break;
		case 9:
			activity.showDialog(13);
			break;
		case 10:
			activity.loadMessages(false);
			break;
		case 11:
			activity.adapter.notifyDataSetChanged();
			break;
		case 12:
			activity.showDialog(7);
			break;
		case 13:
			activity.messageText.setText("");
			activity.clearAttachment();
			break;
		case 14:
			activity.showDialog(10);
			break;
		case 15:
			activity.showDialog(14);
			break;
		case 16:
			activity.showDialog(15);
			break;
		case 17:
			activity.chooseSenderAndSend();
			break;
        case 18:
			// Code 18 shows whatever dialog id arrives in arg1.
			activity.showDialog(msg.arg1);
			break;
        case 19: 
        	 // Code 19 attaches the loaded image only if loading succeeded. The preparing progress
        	 // is closed and the message is sent either way.
        	 if (activity.imageData != null)
        	    	activity.messagesToSend[0].image = activity.imageData;
             activity.dismissProgress();
		     activity.sendNextMessage();
		     break;                    
		default:
			activity.uiHandler.handleMessage(msg);
		}
	}
}
