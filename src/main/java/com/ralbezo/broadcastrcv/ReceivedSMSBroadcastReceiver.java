package com.ralbezo.broadcastrcv;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ralbezo.R;
import com.ralbezo.callback.PreferenceWriter;
import com.ralbezo.contacts.messages.Conversation;
import com.ralbezo.contacts.messages.RalbezoMessage;
import com.ralbezo.model.Contact;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.prefs.RalbezoDatabase;
import com.ralbezo.util.ImageFileSaver;
import com.ralbezo.util.NotificationHelper;
import com.ralbezo.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * One shared receiver for "com.ralbezo.receiveSMSCompleted", which services/RalbezoSMSReceiver
 * sends after each download. It stores the received messages and contacts, posts the
 * new-message notification, and reports the outcome to every registered PreferenceWriter:
 * putInt(error message, type) for an error (result 2), setFlag(no messages, type) otherwise.
 * The type is the download's "receiveSMSType" (0 manual, 2 conversation, 3 start-up or poll,
 * 4 continuous connection).
 */
public class ReceivedSMSBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = ReceivedSMSBroadcastReceiver.class.getCanonicalName();

	private static ReceivedSMSBroadcastReceiver instance = null;

	/**
	 * The listeners, keyed by their getUpdateTime() id.
	 */
	private static final Hashtable listeners = new Hashtable();

	/**
	 * The last message notifications posted, kept so NotificationUpdater can update or clear
	 * them.
	 */
	private static Notification notification = null;
	private static Notification phoneNotification = null;

	public static synchronized ReceivedSMSBroadcastReceiver getInstance() {
		if (instance == null) {
			instance = new ReceivedSMSBroadcastReceiver();
		}
		return instance;
	}

	public static void registerListener(PreferenceWriter listener) {
		listeners.put(Long.valueOf(listener.getUpdateTime()), listener);
	}

	/**
	 * Registers the listener and returns the shared receiver, for the caller to register for the
	 * broadcast.
	 */
	public static ReceivedSMSBroadcastReceiver addListener(PreferenceWriter listener) {
		registerListener(listener);
		return getInstance();
	}

	public static void removeListener(long id) {
		listeners.remove(Long.valueOf(id));
	}

	public static Notification getNotification() {
		return notification;
	}

	public static Notification getPhoneNotification() {
		return phoneNotification;
	}

	public static void clearNotification() {
		notification = null;
	}

	public static void clearPhoneNotification() {
		phoneNotification = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int result = intent.getIntExtra("receiveSMSResult", 0);
		int type = intent.getIntExtra("receiveSMSType", -1);
		int count = intent.getIntExtra("receiveSMSNumberOfMessage", 0);

		if (result != 2 && count > 0) {
			storeDownload(context, intent);
		}

		// A copy, because a listener may remove itself while it is called.
		Iterator it = new ArrayList(listeners.values()).iterator();
		while (it.hasNext()) {
			PreferenceWriter listener = (PreferenceWriter) it.next();
			if (result == 2) {
				listener.putInt(intent.getStringExtra("receiveSMSErrorMessage"), type);
			} else {
				listener.setFlag(count == 0, type);
			}
		}

		if (result != 2 && count > 0) {
			try {
				showNotification(context);
			} catch (Exception e) {
				Log.e(TAG, "Error showing the message notification", e);
			}
		}
	}

	/**
	 * Stores the received messages that are not stored yet, each in its conversation, then the
	 * contacts found in them, and "lm", from which the next download starts.
	 */
	private void storeDownload(Context context, Intent intent) {
		RalbezoDatabase database = RalbezoDatabase.getInstance(context);
		database.open();

		Vector messages = (Vector) intent.getSerializableExtra("receiveSMSreceivedSMS");
		boolean allStored = true;
		if (messages != null) {
			for (int i = 0; i < messages.size(); i++) {
				try {
					storeMessage(database, (RalbezoMessage) messages.get(i));
				} catch (Exception e) {
					Log.e(TAG, "Error storing a received message", e);
					allStored = false;
				}
			}
		}

		try {
			Vector contactsToAdd = (Vector) intent.getSerializableExtra("ralbezoContactsToAdd");
			if (contactsToAdd != null) {
				for (int i = 0; i < contactsToAdd.size(); i++) {
					database.insertContact((Contact) contactsToAdd.get(i));
				}
			}
			Vector contactsToUpdate = (Vector) intent.getSerializableExtra("ralbezoContactsToUpdate");
			if (contactsToUpdate != null) {
				for (int i = 0; i < contactsToUpdate.size(); i++) {
					database.updateContact((Contact) contactsToUpdate.get(i));
				}
			}

			String lastId = intent.getStringExtra("lastRcvdMsgId");
			if (allStored && !Util.isEmpty(lastId)) {
				PreferenceStore.putLong(context, "lm", Long.parseLong(lastId));
			}
		} catch (Exception e) {
			Log.e(TAG, "Error storing the download", e);
		}
	}

	/**
	 * A message from a number goes to that number's conversation; one without a number goes to
	 * the conversation of its personalized sender, or else of its username.
	 */
	private void storeMessage(RalbezoDatabase database, RalbezoMessage m) throws Exception {
		long phone = 0;
		if (!Util.isEmpty(m.phoneNumber)) {
			m.phoneNumber = Util.normalizeNumber(m.phoneNumber);
			phone = Long.parseLong(m.phoneNumber);
		}
		if (database.messageExists(m.phoneNumber, m.text, m.serverReceivedTime)) {
			return;
		}

		if (m.byteImage != null && m.byteImage.length > 0) {
			Bitmap image = BitmapFactory.decodeByteArray(m.byteImage, 0, m.byteImage.length);
			ImageFileSaver fileSaver = new ImageFileSaver();
			m.imageUri = fileSaver.saveToDefaultDirectory(image).toString();
			m.imageThumbsUri = fileSaver.saveThumbnail(Util.resizeBitmap(image, 250)).toString();
		}
		database.insertMessage(m);

		Conversation c;
		if (phone != 0) {
			c = database.getConversation(phone);
		} else if (!Util.isEmpty(m.personalizedSender)) {
			c = database.getConversationByPersSender(m.personalizedSender);
		} else {
			c = database.getConversationByUsername(m.username);
		}

		if (c == null) {
			c = new Conversation(-1, phone, m.msgDate, m.text);
			c.lastMessageUsername = m.username;
			c.lastMessagePersSender = m.personalizedSender;
			c.ralbezoMessageStillToRead = 1;
			c.messagesCount = 1;
			database.insertConversation(c);
		} else {
			c.lastMessageText = m.text;
			c.lastMessageDate = m.msgDate;
			c.lastMessageUsername = m.username;
			c.lastMessagePersSender = m.personalizedSender;
			c.ralbezoMessageStillToRead++;
			c.messagesCount++;
			database.updateConversation(c);
		}
	}

	/**
	 * Builds the new-message notification for the latest unread conversation and keeps it.
	 */
	private void showNotification(Context context) {
		Conversation latest = RalbezoDatabase.getInstance(context).getLatestUnreadConversation();
		if (latest == null) {
			return;
		}
		notification = new Notification(R.drawable.new_message, NotificationHelper.buildPreviewText(context, latest),
				System.currentTimeMillis());
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationHelper.showMessageNotification(context, latest, notification, manager, true, false);
	}
}
