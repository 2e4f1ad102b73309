package com.ralbezo.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralbezo.R;
import com.ralbezo.RalbezoActivity;
import com.ralbezo.activities.AccessCodeActivity;
import com.ralbezo.activities.ConversationActivity;
import com.ralbezo.db.DBAdapter;
import com.ralbezo.db.RalbezoPreferences;
import com.ralbezo.phone.PhoneSmsApiFactory;
import com.ralbezo.structure.msg.Conversation;

/**
 * Builds and posts the status-bar notifications for incoming messages, incoming rings and the
 * blocked-app case. All members are static, so requestCode is shared by every caller.
 */
public class NotificationUtility {

	// Notification IDs
	public static final int CONTINUE_CONNECTION_NOTF_ID = 1;
	public static final int CONTINUE_CONNECTION_DISCONNECTION_NOTF_ID = 2;
	// * notifies that there is a new message in Ralbezo to read
	public static final int NEW_MESSAGE_NOTF_ID = 3;
	// * notifies that there is a new message in the phone inbox to read
	public static final int NEW_PHONE_MESSAGE_NOTF_ID = 4;
	// * notifies that there are new messages to download
	public static final int NEW_MESSAGES_TO_DOWNLOAD = 5;
	// * notifies that a new message arrived while the app is blocked
	public static final int NEW_MESSAGES_BLOCKED_APP = 5;

	// Broadcast event
	// * event that communicates that a message notification was canceled
	public static final String EVENT_MSG_NOTIFICATION_CANCELED = "com.ralbezo.MSG_NOTIFICATION_CANCELED";

	/**
	 * Incremented for every single-conversation PendingIntent. It starts at 0 and only grows.
	 */
	private static int requestCode = 0;

	/**
	 * Gives "<sender>: <last message text>", for example "Contact: see you".
	 */
	public static String getStringForNotificationTicker(Context context, Conversation conversation) {
		String stringForSender = conversation.getStringForConversationList(context);
		String tickerText = stringForSender + ": " + conversation.lastMessageText;
		return tickerText;
	}

	/**
	 * Relies on notification.number already holding the unread count, so updateNotification sets
	 * it before calling this.
	 */
	public static String getContentTextForNotification(Context context, Notification notification, Conversation conversation) {

		/*
		 * If there's more than 1 new message in Ralbezo Conversations:
		 * "New X messages to read in Ralbezo." Where X = number of new messages
		 * to read in Ralbezo conversations.
		 * 
		 * If there's more than 1 new message in PHONE Conversations: "New X
		 * messages to read in Phone inbox." Where X = number of new messages to
		 * read in PHONE conversations.
		 * 
		 * Otherwise... "Text" of unread message received.
		 */

		String contentText;

		// With 0 or 1 unread, the text of the last message is shown instead of a count.
		if (notification.number > 1) {

			// Any phone message still to read switches the count to the phone-inbox wording, even
			// when Ralbezo messages are also unread.
			if (conversation.phoneMessageStillToRead > 0)
				contentText = context.getString(R.string.new_phone_message_text_for_notification, notification.number);
			else
				contentText = context.getString(R.string.new_message_text_for_notification, notification.number);

		} else {

			contentText = conversation.lastMessageText;
		}

		return contentText;
	}

	public static void updateNotification(Context context, Conversation conversation, Notification notification, NotificationManager notfManager, boolean newMessage,
			boolean isPhoneNotification) {

		String stringSender = conversation.getStringForConversationList(context);

		CharSequence contentTitle = stringSender;

		// Reset first so a reused notification does not keep sound or vibration from an earlier
		// call. Updates with newMessage false stay silent.
		notification.defaults = 0;
		if (newMessage) {
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;

			notification.ledARGB = 0xFF00FF00; // green
			// This is a plain assignment, not an OR, so it replaces any flags set earlier,
			// including FLAG_AUTO_CANCEL from a previous call.
			notification.flags = Notification.FLAG_SHOW_LIGHTS;
			notification.ledOnMS = 100;
			notification.ledOffMS = 100;
		}

		DBAdapter db = DBAdapter.getDBAdapter(context);
		int numberOfMessageToRead;
		int numberOFConversationWithMsgToRead;
		
		// Counts come from the app database for Ralbezo conversations and from the phone SMS source
		// for phone conversations.
		if (!isPhoneNotification) {
			numberOfMessageToRead = db.getNumberOfMessageToRead();
			numberOFConversationWithMsgToRead = db.getNumberOfConversationWithMessageToRead();
		}
		else
		{
			numberOfMessageToRead = PhoneSmsApiFactory.getInstance(context).getUnreadSmsCount(conversation.lastMessageDate,conversation.lastMessageText);
			numberOFConversationWithMsgToRead = PhoneSmsApiFactory.getInstance(context).getConversationWithMsgToReadCount();
		}

		Intent notificationIntent;
		PendingIntent contentIntent;

		// Several conversations with unread messages open the main list. One or none opens that
		// conversation directly.
		if (numberOFConversationWithMsgToRead > 1) // -> RalbezoActivity
		{
			notificationIntent = new Intent(context, RalbezoActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 and no flags, so repeated calls get back the same PendingIntent for
			// this target.
			contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		}
		else // -> ConversationActivity
		{
			notificationIntent = new Intent(context, ConversationActivity.class);

			// The draft is looked up only for Ralbezo conversations that have one. Phone
			// conversations never carry draftText.
			if (!conversation.hasPhoneMessages && conversation.hasDraft == 1) {
				String draftText = db.getDraftMessageTextFor(conversation);
				notificationIntent.putExtra("draftText", draftText);
			}

			notificationIntent.putExtra("conversation", conversation);
			notificationIntent.putExtra("conversationContact", stringSender);
			notificationIntent.putExtra("notification", notification);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Auto-cancel is set only on this branch. The list branch leaves the notification
			// posted after a tap.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// a different request code each time keeps every PendingIntent distinct
			contentIntent = PendingIntent.getActivity(context, requestCode++, notificationIntent, 0);
		}
		
		// When the "be" preference is on, the detailed notification is not posted. A generic one
		// opens AccessCodeActivity instead, carrying the conversation intent as an extra.
		boolean blockEnabled = RalbezoPreferences.getBooleanPreference(context, "be", false);		
		if (blockEnabled)
		{
			notifyNewMessageReceivedForBlockedApp(context, notificationIntent);
		}
		else
		{	
			// Must be set before getContentTextForNotification, which reads it.
			notification.number = numberOfMessageToRead;
			
			CharSequence contentText = getContentTextForNotification(context, notification, conversation);
			
			notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
			
			// Separate IDs let a phone notification and a Ralbezo notification be shown together.
			// Each call replaces the earlier one of its kind.
			if(isPhoneNotification)
				notfManager.notify(NotificationUtility.NEW_PHONE_MESSAGE_NOTF_ID, notification);
			else
				notfManager.notify(NotificationUtility.NEW_MESSAGE_NOTF_ID, notification);
		}
	}

	/**
	 * Posts a generic notification that opens RalbezoActivity with background_download set to 1.
	 */
	public static void notifyNewRingReceived(Context context) {

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

		int icon = R.drawable.new_message;
		CharSequence tickerText = context.getString(R.string.ralbezo_buzz_msg);
		
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);

		CharSequence contentTitle = context.getString(R.string.ralbezo_buzz_msg);
		CharSequence contentText = context.getString(R.string.new_messages_to_download_message);
		Intent notificationIntent = new Intent(context, RalbezoActivity.class);
		notificationIntent.putExtra("background_download", 1);
		// SINGLE_TOP reuses a RalbezoActivity already at the top instead of stacking a new one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		notification.ledARGB = 0xFF00FF00; // green
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.ledOnMS = 100;
		notification.ledOffMS = 100;

		mNotificationManager.notify(NotificationUtility.NEW_MESSAGES_TO_DOWNLOAD, notification);
	}

	public static void cancelNewRingReeceivedNotification(Context context) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		mNotificationManager.cancel(NotificationUtility.NEW_MESSAGES_TO_DOWNLOAD);
	}
	
	/**
	 * deliveryIntent is not fired here. It is packed as the "intent_to_delivery" extra for
	 * AccessCodeActivity.
	 */
	public static void notifyNewMessageReceivedForBlockedApp(Context context, Intent deliveryIntent) {

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

		int icon = R.drawable.new_message;
		CharSequence tickerText = context.getString(R.string.ralbezo_buzz_msg);
		
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);

		CharSequence contentTitle = context.getString(R.string.ralbezo_buzz_msg);
		CharSequence contentText = context.getString(R.string.new_messages_to_download_message);
		Intent notificationIntent = new Intent(context, AccessCodeActivity.class);
		notificationIntent.putExtra("intent_to_delivery", deliveryIntent);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		notification.ledARGB = 0xFF00FF00; // green
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.ledOnMS = 100;
		notification.ledOffMS = 100;

		mNotificationManager.notify(NotificationUtility.NEW_MESSAGES_BLOCKED_APP, notification);
	}
	
	public static void cancelNewMessageReceivedForBlockedApp(Context context) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		mNotificationManager.cancel(NotificationUtility.NEW_MESSAGES_BLOCKED_APP);
	}
}
