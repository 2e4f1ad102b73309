/*
 * Builds and posts status-bar notifications for new messages, for the buzz alert and for the
 * delivery prompt. showMessageNotification counts unread items from either the app database or the
 * phone SMS API and chooses whether a tap opens the main screen or the single conversation. It
 * then posts the notification itself or, when the "be" preference is on, hands over to
 * showDeliveryNotification. Id 3 is used for app messages, 4 for phone messages, and 5 for both
 * buzz and delivery, so those last two replace each other. The static requestCode is shared by
 * every method.
 */
package com.ralbezo.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.ralbezo.R;
import com.ralbezo.RalbezoActivity;
import com.ralbezo.activities.AccessCodeActivity;
import com.ralbezo.activities.ConversationActivity;
import com.ralbezo.manager.PhoneSmsApiFactory;
import com.ralbezo.contacts.messages.Conversation;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.prefs.RalbezoDatabase;

public class NotificationHelper {
    /**
     * Advanced for each conversation and buzz PendingIntent so each gets a distinct request code.
     * PendingIntents that differ only in their extras would otherwise be treated as the same one.
     */
    private static int requestCode = 0;

    public static String buildPreviewText(Context context, Conversation conversation) {
        String text;
        // With the "hm" preference off (it defaults to on), the message text is hidden and a
        // generic string is shown instead.
        if (!PreferenceStore.getBoolean(context, "hm", true)) {
            text = context.getString(R.string.message_preview_notification_text);
        } else {
            String displayName = conversation.getDisplayName(context);
            // Produces "Name: last message text".
            text = new StringBuilder(String.valueOf(displayName)).append(": ").append(conversation.lastMessageText).toString();
        }
        return text;
    }

    /**
     * Reads notification.number, so the caller must set it first. With more than one item the text
     * is a count, phrased for phone messages when the conversation still has unread phone
     * messages. With one item it is the last message text.
     */
    public static String buildNotificationText(Context context, Notification notification, Conversation conversation) {
        String text;
        if (!PreferenceStore.getBoolean(context, "hm", true)) {
            text = context.getString(R.string.message_preview_notification_text);
        } else if (notification.number > 1) {
            if (conversation.phoneMessageStillToRead > 0) {
                text = context.getString(R.string.new_phone_message_text_for_notification, Integer.valueOf(notification.number));
            } else {
                text = context.getString(R.string.new_message_text_for_notification, Integer.valueOf(notification.number));
            }
        } else {
            text = conversation.lastMessageText;
        }
        return text;
    }

    public static void showMessageNotification(Context context, Conversation recipient, Notification notification, NotificationManager manager, boolean singleMessageNotification, boolean phoneMessage) {
        int notificationNumber;
        int unreadConversations;
        String contactName = recipient.getDisplayName(context);
        // Starts with no defaults, so sound, vibration and light are only set for a single-message
        // notification.
        notification.defaults = 0;
        if (singleMessageNotification) {
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.ledARGB = Color.GREEN;
            // Assigns rather than ORs, which replaces any flags the notification already had.
            notification.flags = 1;
            notification.ledOnMS = 100;
            notification.ledOffMS = 100;
        }
        RalbezoDatabase database = RalbezoDatabase.getInstance(context);
        // App messages are counted in the local database; phone messages are counted through the
        // phone SMS API, using the conversation's last date and text.
        if (!phoneMessage) {
            notificationNumber = database.countUnreadMessages();
            unreadConversations = database.countUnreadMessagesRaw();
        } else {
            notificationNumber = PhoneSmsApiFactory.getInstance(context).countUnread(recipient.lastMessageDate, recipient.lastMessageText);
            unreadConversations = PhoneSmsApiFactory.getInstance(context).countUnreadThreads();
        }
        Intent intent;
        PendingIntent pi;
        // With more than one unread conversation, a tap returns to the main activity (reused if it
        // is on top) with request code 0. Otherwise the tap opens this conversation directly.
        if (unreadConversations > 1) {
            intent = new Intent(context, RalbezoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pi = PendingIntent.getActivity(context, 0, intent, 0);
        } else {
            intent = new Intent(context, ConversationActivity.class);
            // The draft text is only attached for app conversations that have a draft.
            if (!recipient.hasPhoneMessages && recipient.hasDraft == 1) {
                intent.putExtra("draftText", database.getDraftText(recipient));
            }
            intent.putExtra("conversation", recipient);
            intent.putExtra("conversationContact", contactName);
            intent.putExtra("notification", notification);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Auto-cancel is only set on the single-conversation path.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            pi = PendingIntent.getActivity(context, requestCode++, intent, 0);
        }
        // When "be" is set, the prepared intent is wrapped into the delivery notification and the
        // message notification is not posted at all.
        if (PreferenceStore.getBoolean(context, "be", false)) {
            showDeliveryNotification(context, intent);
            return;
        }
        // Set before the text is built, because buildNotificationText chooses its wording from
        // this count.
        notification.number = notificationNumber;
        notification.setLatestEventInfo(context, contactName, buildNotificationText(context, notification, recipient), pi);
        if (phoneMessage) {
            manager.notify(4, notification);
        } else {
            manager.notify(3, notification);
        }
    }

    public static void showBuzzNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String text = context.getString(R.string.ralbezo_buzz_msg);
        long time = System.currentTimeMillis();
        Notification notification = new Notification(R.drawable.new_message, text, time);
        String title = context.getString(R.string.ralbezo_buzz_msg);
        String subtext = context.getString(R.string.new_messages_to_download_message);
        Intent notificationIntent = new Intent(context, RalbezoActivity.class);
        notificationIntent.putExtra("background_download", 1);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, ++requestCode, notificationIntent, 0);
        notification.setLatestEventInfo(context, title, subtext, contentIntent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.ledARGB = Color.GREEN;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.ledOnMS = 100;
        notification.ledOffMS = 100;
        manager.notify(5, notification);
    }

    public static void showDeliveryNotification(Context context, Intent intentToDelivery) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String text = context.getString(R.string.ralbezo_buzz_msg);
        long time = System.currentTimeMillis();
        Notification notification = new Notification(R.drawable.new_message, text, time);
        String title = context.getString(R.string.ralbezo_buzz_msg);
        String subtext = context.getString(R.string.new_messages_to_download_message);
        // A tap opens AccessCodeActivity, which carries the intent prepared by
        // showMessageNotification as an extra.
        Intent notificationIntent = new Intent(context, AccessCodeActivity.class);
        notificationIntent.putExtra("intent_to_delivery", intentToDelivery);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so a tap always carries the most recent wrapped intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, title, subtext, contentIntent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.ledARGB = Color.GREEN;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.ledOnMS = 100;
        notification.ledOffMS = 100;
        manager.notify(5, notification);
    }

    public static void cancelBuzzNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 5 is shared with showDeliveryNotification, so this call cancels that notification
        // too.
        manager.cancel(5);
    }
}
