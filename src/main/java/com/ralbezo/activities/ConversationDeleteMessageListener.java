/*
 * Deletes the message at ConversationActivity.selectedPosition when the delete dialog is
 * confirmed, treating phone SMS and app-stored messages differently. A phone message goes through
 * the phone SMS API, either as a whole-thread delete or as a background DeliveryRunnable. An app
 * message is removed from the database, after which the conversation summary, unread count and
 * list are refreshed and broadcast, or the conversation is deleted when no message is left.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.ralbezo.contacts.messages.RalbezoMessage;
import com.ralbezo.manager.PhoneSmsApiFactory;

class ConversationDeleteMessageListener implements DialogInterface.OnClickListener {

	final ConversationActivity activity;
	ConversationDeleteMessageListener(ConversationActivity activity)
	{
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int which) 
	{
		// selectedPosition must be a valid index into messages when the dialog is confirmed.
		RalbezoMessage toDelete = (RalbezoMessage) activity.messages.get(activity.selectedPosition);
		if (toDelete.isPhoneMessage)
		{
			if (activity.messages.size() == 1)
				//in questo caso cancello il thread (tanto vuoto)
				//e non vado indietro sulla activity delle conversazioni
				PhoneSmsApiFactory.getInstance(activity).deleteThread((int)activity.conversation.phoneThreadId);
			else
			{
				//in questo caso cancello solo il messaggio
				DeliveryRunnable deliveryRunnable = new DeliveryRunnable(this, toDelete);
				// The single message is deleted through the shared TaskExecutor, while its list
				// entry is removed and redrawn at once below.
				com.ralbezo.util.concurrency.TaskExecutor.getInstance().execute(deliveryRunnable);
				activity.messages.remove(toDelete);
				activity.adapter.notifyDataSetChanged();
			}
		}
		else
		{
            toDelete.addImageAttachments();
			activity.refreshCounter().deleteMessage(toDelete.dbId);
			// isLast must be taken before the removal shrinks the list: with 5 messages and
			// selectedPosition 4 it is true, and the new last message is then at index 3 (count 4
			// minus 1).
			boolean isLast = (activity.selectedPosition == (activity.messages.size() - 1));
			activity.messages.remove(toDelete);
			int count = activity.messages.size();
			if (count > 0)
			{
				//se è l'ultimo, aggiorno il try con l'info del penultimo
				//aggiorno il contatore degli non letti
				//mando l'intent di update per la lista
				if (isLast)
				{
					RalbezoMessage message = (RalbezoMessage) activity.messages.get(count - 1);
					activity.conversation.lastMessageDate = message.msgDate;
					activity.conversation.lastMessagePersSender = message.personalizedSender;
					activity.conversation.lastMessageText = message.text;
					activity.conversation.lastMessageUsername = message.username;
					// Both branches lower ralbezoMessageStillToRead by one.
					activity.conversation.ralbezoMessageStillToRead--;
					activity.adapter.notifyDataSetChanged();
					// Only this branch writes the conversation back to the database, carrying the
					// summary fields just copied from the new last message.
					activity.refreshCounter().updateConversation(activity.conversation);
					Intent data = new Intent("com.ralbezo.CONVERSATION_UPDATE");
					data.putExtra("conversation", activity.conversation);
					// Receivers of com.ralbezo.CONVERSATION_UPDATE get the updated conversation
					// with action 1.
					data.putExtra("conversationUpdateAction", 1);
					activity.sendBroadcast(data);
				}
				else
				{
					activity.conversation.ralbezoMessageStillToRead--;
					activity.adapter.notifyDataSetChanged();
					Intent data = new Intent("com.ralbezo.CONVERSATION_UPDATE");
					data.putExtra("conversation", activity.conversation);
					data.putExtra("conversationUpdateAction", 1);
					activity.sendBroadcast(data);
				}
			}
			else
			{
				// With no messages left, the conversation row is deleted, the services updater is
				// started and the screen closes.
				activity.refreshCounter().deleteConversation(activity.conversation.dbId);
				activity.startServicesUpdater();
				activity.finish();
			}	
		}
	}
}
