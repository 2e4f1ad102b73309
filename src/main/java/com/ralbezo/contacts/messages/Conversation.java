/*
 * Models one conversation for a list of threads. It is filled either from the app's conversation
 * table or from a phone thread cursor, and it is written back through toContentValues.
 * getDisplayName and getConversationText each resolve their text on the first call and cache it in
 * a private field. Both choose, in order, a personalized sender, an alternate text when no phone
 * is set, a contact name looked up by the formatted phone, or else the raw phone or username.
 * Photo lookups use the same contact cache path, and identity is by database id only.
 */
package com.ralbezo.contacts.messages;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.ralbezo.R;
import com.ralbezo.util.ContactCache;
import com.ralbezo.util.ContactsHelper;
import com.ralbezo.util.Util;
import com.ralbezo.util.contacts.ContactInfo;
import com.ralbezo.util.contacts.ContactsAccessorFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class Conversation implements Serializable {
    /**
     * -1 means the conversation has not been stored; equals compares only this value, so two
     * unsaved instances compare equal.
     */
    public long dbId = -1;

    /**
     * Thread id in the phone's own message store, set only by loadFromThreadCursor; it stays -1
     * for conversations loaded from the app's table.
     */
    public long phoneThreadId = -1;

    /**
     * Phone number kept as a digits-only long. -1 means no number and selects alternateText for
     * display, while 0 falls back to lastMessageUsername.
     */
    public long recipientPhone = -1;

    public long lastMessageDate = -1;
    public String lastMessageText = "";
    public String lastMessageUsername = "";
    public String lastMessagePersSender = "";
    public int ralbezoMessageStillToRead = 0;
    public int phoneMessageStillToRead = 0;
    /**
     * Holds 0 or 1; getReceivedCount subtracts it from messagesCount, so a draft counts as one
     * message.
     */
    public int hasDraft = 0;
    /**
     * Comma-separated recipient list, split on commas when resolving names for drafts and
     * recipients.
     */
    public String messageRecipient = "";
    public int openInNewMessage = 0;
    public int messagesCount = 0;
    public int draftAccountId;
    // not stored values
    public boolean hasRalbezoMessages = false;
    public boolean hasPhoneMessages = false;
    public boolean canReply = true;

    private String alternateText = "";

    /**
     * Cached display name. Once it is non-null, getDisplayName returns it unchanged, and
     * setStringToShow can preset it.
     */
    private String stringToShow;

    private ContactInfo contactInfo;

    private ContactInfo lookupResult;

    /**
     * Cached result of getConversationText, kept apart from stringToShow because it is resolved
     * through the short-name lookup.
     */
    private String conversationText;

    public Conversation() {
        hasDraft = 0;
    }

    public Conversation(int id, long recipientPhone, long lastMessageDate, String lastMessageText) {
        super();
        this.dbId = id;
        this.recipientPhone = recipientPhone;
        this.lastMessageDate = lastMessageDate;
        this.lastMessageText = lastMessageText;
    }

    public Conversation(String alternateText, String lastMessageText) {
        super();
        this.alternateText = alternateText;
        this.lastMessageText = lastMessageText;
    }

    /**
     * Fields are read by an incrementing position, not by column name, so the query must return
     * columns in exactly this order; adding a column shifts every later field. Marks the
     * conversation as having app messages.
     */
    public void loadFromCursor(Cursor cursor) {
        int index = 0;
        dbId = cursor.getLong(index++);
        recipientPhone = cursor.getLong(index++);
        lastMessageDate = cursor.getLong(index++);
        lastMessageText = cursor.getString(index++);
        lastMessageUsername = cursor.getString(index++);
        lastMessagePersSender = cursor.getString(index++);
        ralbezoMessageStillToRead = cursor.getInt(index++);
        hasDraft = cursor.getInt(index++);
        messageRecipient = cursor.getString(index++);
        openInNewMessage = cursor.getInt(index++);
        messagesCount = cursor.getInt(index++);
        draftAccountId = cursor.getInt(index++);
        canReply = cursor.getInt(index++) == 1;
        hasRalbezoMessages = true;
    }

    /**
     * Column 1 holds the address. When cleaning it does not give a parseable long, the raw address
     * becomes the cached display name and recipientPhone keeps its previous value. The finally
     * block fills the remaining columns in either case.
     */
    public void loadFromThreadCursor(Cursor cursor) {
        try {
            recipientPhone = Long.parseLong(Util.cleanPhoneNumber(cursor.getString(1)));
        } catch (Exception e) {
            stringToShow = cursor.getString(1);
        }
        finally {
            hasPhoneMessages = true;
            phoneThreadId = cursor.getLong(0);
            lastMessageDate = cursor.getLong(2);
            lastMessageText = cursor.getString(3);
            // A value of 1 in column 4 gives 0 unread; any other value gives 1 unread.
            phoneMessageStillToRead = cursor.getInt(4) == 1 ? 0 : 1;
            hasPhoneMessages = true;
        }

    }

    /**
     * dbId, phoneThreadId, phoneMessageStillToRead and the not-stored flags are not written;
     * canReply is stored as 1 or 0.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("last_message_date", lastMessageDate);
        values.put("phone_number", recipientPhone);
        values.put("last_message_text", lastMessageText);
        values.put("last_message_username", lastMessageUsername);
        values.put("last_message_pers_sender", lastMessagePersSender);
        values.put("messaget_still_to_read", ralbezoMessageStillToRead);
        values.put("has_draft", hasDraft);
        values.put("multiple_recipient", messageRecipient);
        values.put("open_in_new_message", openInNewMessage);
        values.put("draft_account_id", draftAccountId);
        values.put("can_reply", canReply ? 1 : 0);
        values.put("messages_count", messagesCount);
        return values;
    }

    /**
     * A draft needs both the flag and a non-empty recipient list; a flagged conversation with no
     * recipients is treated as a normal one.
     */
    public boolean isDraft() {
        return hasDraft == 1 && !Util.isEmpty(messageRecipient);
    }

    /**
     * A cached value wins first. Next comes a draft's recipient names, recomputed on each call and
     * never cached. Then the personalized sender, the alternate text for phone -1, a cached
     * contact name for any other non-zero phone, and finally the username for phone 0. For
     * example, recipientPhone 3331234567 with no matching contact caches and returns its formatted
     * phone.
     */
    public String getDisplayName(Context context) {
        if (stringToShow != null) {
            return stringToShow;
        }else if (isDraft()) {
            // draft recipients are not cached
            String names = Util.join(ContactsHelper.getContactDisplayNames(context, messageRecipient.split(","), false), ", ");
            return Util.valueOrDefault(names, "").trim();
        } else if (!Util.isEmpty(lastMessagePersSender)) {
            stringToShow = lastMessagePersSender;
        } else if (recipientPhone == -1) {
            stringToShow = alternateText; 
        } else if (recipientPhone != 0) {
            String phone = Util.formatPhoneNumber("" + recipientPhone);
            loadContactInfo(context, phone);
            if (contactInfo != null) {
                String name = contactInfo.getName();
                if (name != null) {
                    stringToShow = name.trim();
                    return stringToShow;
                }
            }
            // Reached when no contact is cached for the phone or the contact has no name.
            stringToShow = phone;
        } else {
            stringToShow = "" + lastMessageUsername;
        }
        return stringToShow;
    }

    /**
     * Same order as getDisplayName but without the draft branch. It uses a direct contact lookup
     * instead of the cache, and the contact's short name instead of the full name.
     */
    public String getConversationText(Context context) {
        if (conversationText != null) {
            return conversationText;
        } else if (!Util.isEmpty(lastMessagePersSender)) {
            conversationText = lastMessagePersSender;
        } else if (recipientPhone == -1) {
            conversationText = alternateText;
        } else if (recipientPhone != 0) {
            String phone = Util.formatPhoneNumber("" + recipientPhone);
            loadLookupResult(context, phone);
            if (lookupResult != null) {
                Log.d("getStringForConversation", lookupResult.toString());
                String name = lookupResult.getShortName();
                if (name != null) {
                    conversationText = name.trim();
                    return conversationText;
                }
            }
            conversationText = phone;
        } else {
            conversationText = "" + lastMessageUsername;
        }
        return conversationText;
    }

    private void loadLookupResult(Context context, final String phone) {
        lookupResult = ContactsAccessorFactory.create().lookupContact(context, phone);
    }

    private void loadContactInfo(final Context context, final String phone) {
        contactInfo = ContactCache.getInstance(context).getContact(phone);
    }

    /**
     * Unlike the draft branch of getDisplayName, this passes true to the name lookup; a null join
     * result becomes an empty string.
     */
    public String getRecipientNames(Context context) {
        String names = Util.join(ContactsHelper.getContactDisplayNames(context, messageRecipient.split(","), true), ", ");
        return Util.valueOrDefault(names, "").trim();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Conversation && ((Conversation) obj).dbId == dbId;
    }

    /**
     * Two conversations that both have phone -1 are not the same recipient; otherwise the phones
     * must match exactly, so 0 matches 0.
     */
    public boolean isSameRecipient(Conversation anotherCov) {
        return (recipientPhone != -1 || anotherCov.recipientPhone != -1) && recipientPhone == anotherCov.recipientPhone;
    }

    /**
     * Example: messagesCount 5 with hasDraft 1 gives 4.
     */
    public int getReceivedCount() {
        return messagesCount - hasDraft;
    }

    public void setStringToShow(String stringToShow) {
        this.stringToShow = stringToShow;
    }

    /**
     * Adds the app's unread count to the 0-or-1 phone unread flag.
     */
    public int getStillToReadCount() {
        return ralbezoMessageStillToRead + phoneMessageStillToRead;
    }

    @Override
    public String toString() {
        return "Conversation [dbId=" + dbId + ", phoneThreadId=" + phoneThreadId + ", recipientOrSenderPhone="
               + recipientPhone + ", lastMessageDate=" + lastMessageDate + ", lastMessageText=" + lastMessageText
               + ", lastMessageUsername=" + lastMessageUsername + ", lastMessagePersSender="
               + lastMessagePersSender + ", ralbezoMessageStillToRead=" + ralbezoMessageStillToRead
               + ", phoneMessageStillToRead=" + phoneMessageStillToRead + ", hasDraft=" + hasDraft
               + ", messageRecipient=" + messageRecipient + ", openInNewMessage=" + openInNewMessage
               + ", messagesCount=" + messagesCount + ", draftAccountId=" + draftAccountId + ", hasRalbezoMessages="
               + hasRalbezoMessages + ", hasPhoneMessages=" + hasPhoneMessages + ", canReply=" + canReply
               + ", m_alternateTextInsteadOfSender=" + alternateText + ", m_stringToShowInConversations="
               + stringToShow + "]";
    }

    /**
     * Uses the bundled default picture when no cached contact matches or when the photo stream
     * does not decode. The stream is closed after decoding, and close failures are ignored.
     */
    public Bitmap getPhoto(Context context) {
        Bitmap photoBitmap = null;
        String phone = Util.formatPhoneNumber("" + recipientPhone);
        loadContactInfo(context, phone);
        if (contactInfo == null) {
            photoBitmap = getDefaultPhoto(context);
        } else {
            InputStream photo_input_stream = ContactsAccessorFactory.create().openPhoto(context, contactInfo);
            photoBitmap = BitmapFactory.decodeStream(photo_input_stream, null, null);
            if (photo_input_stream != null) {
                try {
                    photo_input_stream.close();
                } catch (IOException e) {
                }
            }
            if (photoBitmap == null) {
                photoBitmap = getDefaultPhoto(context);
            }
        }
        return photoBitmap;
    }

    private Bitmap getDefaultPhoto(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_contact_picture);
    }

    /**
     * Returns null when no cached contact matches the formatted phone.
     */
    public Uri getPhotoUri(Context context) {
        String phone = Util.formatPhoneNumber("" + recipientPhone);
        loadContactInfo(context, phone);
        return contactInfo == null ? null : contactInfo.getContactUri();
    }
}
