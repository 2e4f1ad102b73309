/*
 * Clears a conversation's unread counter, marks its messages read either through the phone SMS API
 * or in the app database, and asks any attached activity to refresh its conversations. It then
 * recounts unread messages from that same source. A count of zero cancels the notification, clears
 * the cached one in ReceivedSMSBroadcastReceiver and may broadcast a CONVERSATION_UPDATE intent
 * with action 1. Otherwise the cached notification is re-shown for the next unread conversation
 * and the same intent is broadcast. Everything runs in one pass of run, so the ordering is fixed:
 * mark read, refresh, then recount and notify.
 */
package com.ralbezo.broadcastrcv;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ralbezo.contacts.messages.Conversation;
import com.ralbezo.manager.PhoneSmsApiFactory;
import com.ralbezo.prefs.RalbezoDatabase;
import com.ralbezo.util.NotificationHelper;
import com.ralbezo.util.Util;

/**
 * Marks the messages of a conversation as read and then cancels or updates
 * the message notification.
 *
 */
class NotificationUpdater implements Runnable {
	private final Context context;
	private final Conversation conversation;
    final ConversationEventReceiver receiver;
	private final Notification notification;
	
	NotificationUpdater(ConversationEventReceiver conversationEventReceiver, Conversation conversation, Context context, Notification notification) {
		receiver = conversationEventReceiver;
		this.conversation=conversation;
		this.context=context;
		this.notification=notification;
	}
	
	@Override
	public void run() {
		// Captured before the counter is zeroed below, because later steps depend on it: which
		// notification id to cancel, which cached notification to reuse and which source to query
		// for the next unread conversation.
		boolean isPhone = this.conversation.phoneMessageStillToRead > 0;
		RalbezoDatabase database = RalbezoDatabase.getInstance(context);
		
		/* First of all mark conversation messages (phone and app) as read */
		int unreadGlobalCount = 0;
		// Phone messages take precedence, so when both counters are positive only the phone side
		// is marked read and the app counter is left unchanged.
		if(this.conversation.phoneMessageStillToRead > 0) {
			this.conversation.phoneMessageStillToRead = 0;
			PhoneSmsApiFactory.getInstance(context).markThreadRead(this.conversation.phoneThreadId);
			// Recounted after the thread is marked, so the value reflects only what is still
			// unread on the phone side.
			unreadGlobalCount = PhoneSmsApiFactory.getInstance(context).countUnread(0, null);
		} else if(this.conversation.ralbezoMessageStillToRead > 0) {
			this.conversation.ralbezoMessageStillToRead = 0;
			// The zeroed counter is saved before the individual messages are marked read.
			database.updateConversation(this.conversation);
			// Messages are matched by the first usable key: recipientPhone when non-zero,
			// otherwise lastMessagePersSender when not empty, otherwise lastMessageUsername.
			if(this.conversation.recipientPhone != 0) /* Mark all read on the receiver */
				database.markMessagesReadByPhone(this.conversation.recipientPhone);
			else if(!Util.isEmpty(this.conversation.lastMessagePersSender)) /* Mark all read on the Message Pers sender (Non in rubrica) */
				database.markMessagesReadByPersSender(this.conversation.lastMessagePersSender);
			else /* Mark all read on the sender */
				database.markMessagesReadByUsername(this.conversation.lastMessageUsername);
			unreadGlobalCount = database.countUnreadMessagesRaw();
		}
        if(receiver.activity != null) {
            receiver.activity.refreshConversations();
        }
		
		NotificationManager nManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Also reached when neither counter was positive, because unreadGlobalCount stays 0;
		// isPhone is then false, so id 3 is cancelled.
		if(unreadGlobalCount==0) { //ho appena letto un messaggio e non ce ne sono altri da leggere, quindi annullo la notifica
			// Id 4 is used for phone-message notifications and id 3 for app-message notifications.
			nManager.cancel(isPhone ? 4 : 3);
			NotificationHelper.cancelBuzzNotification(context);
			
			// On this branch the update broadcast is sent only when the task was built with a
			// notification.
			if(notification!=null) {
				Intent intent = new Intent("com.ralbezo.CONVERSATION_UPDATE");
				intent.putExtra("conversation", conversation);
				intent.putExtra("conversationUpdateAction", 1);
				context.sendBroadcast(intent);
			}
			if(isPhone) {
				ReceivedSMSBroadcastReceiver.clearPhoneNotification();
			} else {
				ReceivedSMSBroadcastReceiver.clearNotification();
			}
		} else { // ci sono altri messaggi da leggere, aggiorno la notifica
			// The next conversation to show comes from the same source as the one just read.
			Conversation newConversation = isPhone ? PhoneSmsApiFactory.getInstance(context).getFirstUnread() : database.getLatestUnreadConversation();
			Notification old;
			if(isPhone) {
				old = ReceivedSMSBroadcastReceiver.getPhoneNotification();
			} else {
				old = ReceivedSMSBroadcastReceiver.getNotification();
			}
			// When no cached notification exists for the source, nothing is shown and no broadcast
			// is sent.
			if(old!=null) {
				NotificationHelper.showMessageNotification(context, newConversation, old, nManager, false, isPhone);
				
				Intent intent = new Intent("com.ralbezo.CONVERSATION_UPDATE");
				intent.putExtra("conversation", conversation);
				intent.putExtra("conversationUpdateAction", 1);
				context.sendBroadcast(intent);
			}
		}
	}
}
