/*
 * Holds one entry of the conversation list, filled either from the app's own conversation table
 * through initializeBy or from a phone SMS thread cursor through
 * initializeByPhoneConversationCursor, and written back through getContentValues.
 * getStringForConversationList picks the title shown for the entry. It tries, in turn, a preset or
 * cached string, a multi-recipient draft's contact names, the personalized sender, the alternate
 * text, the address book name or formatted number, and the username, and caches most of those
 * results in m_stringToShowInConversations. Unread state from the two sources is added together by
 * getMessageStillToRead.
 */
package com.ralbezo.structure.msg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralbezo.util.AddressBookUtility;
import com.ralbezo.util.ContactsNameCache;
import com.ralbezo.util.Util;

import java.io.Serializable;

public class Conversation implements Serializable {

	public long dbId = -1;
	public long phoneThreadId = -1;
	/**
	 * -1 means no number is known; getStringForConversationList and haveTheSameRecipient both
	 * branch on it, and 0 is handled separately as a sender known only by username.
	 */
	public long recipientOrSenderPhone = -1;
	public long lastMessageDate = -1;
	public String lastMessageText = "";
	public String lastMessageUsername = "";
	public String lastMessagePersSender = "";	
	public int ralbezoMessageStillToRead = Message.NOT_READ;
	/**
	 * Holds READ (1) when the phone thread is unread and NOT_READ (0) otherwise, so the sum in
	 * getMessageStillToRead counts an unread phone thread as one.
	 */
	public int phoneMessageStillToRead = Message.NOT_READ;
	
	/**
	 * Kept as 0 or 1: it is subtracted from messagesCount and compared with 1 in the
	 * multi-recipient draft check.
	 */
	public int hasDraft = 0;
	/**
	 * Comma-separated recipient numbers of a draft, split on "," before the names are looked up.
	 */
	public String messageRecipient = "";
	public int openInNewMessage = 0;
	public int messagesCount = 0;
	public int draftAccountId;
	
	public boolean hasRalbezoMessages = false;
	public boolean hasPhoneMessages = false;
	public boolean canReply = true;
	//shown when there is no sender phone number
	private String m_alternateTextInsteadOfSender = "";
	
	/**
	 * Cached title; null until set, and once non-null getStringForConversationList returns it
	 * without any further lookup.
	 */
	private String m_stringToShowInConversations;
	
	public Conversation() {
		this.hasDraft = 0;
	}
	
	public Conversation(final int conversationId, final long phoneNumber, final long dateForMessage, final String drafted) {
		this.dbId = conversationId;
		this.recipientOrSenderPhone = phoneNumber;
		this.lastMessageDate = dateForMessage;
		this.lastMessageText = drafted;
	}
	
	public Conversation(final String alternateText, final String messageText) {
		this.m_alternateTextInsteadOfSender = alternateText;
		this.lastMessageText = messageText;
	}
	
	/**
	 * Reads columns by fixed position 0 to 12, so the query's column order must match; canReply
	 * becomes true only when column 12 is exactly 1, and the entry is marked as holding the app's
	 * own messages.
	 */
	public void initializeBy(final Cursor cursor) {
		this.dbId = cursor.getLong(0);
		this.recipientOrSenderPhone = cursor.getLong(1);
		this.lastMessageDate = cursor.getLong(2);
		this.lastMessageText = cursor.getString(3);
		this.lastMessageUsername = cursor.getString(4);
		this.lastMessagePersSender = cursor.getString(5);
		this.ralbezoMessageStillToRead = cursor.getInt(6);
		this.hasDraft = cursor.getInt(7);
		this.messageRecipient = cursor.getString(8);
		this.openInNewMessage = cursor.getInt(9);
		this.messagesCount = cursor.getInt(10);
		this.draftAccountId = cursor.getInt(11);
		this.canReply = cursor.getInt(12) == 1;
		this.hasRalbezoMessages = true;
		
	}
	
	public void initializeByPhoneConversationCursor(final Cursor cursor) {
		// Column 1 holds the thread address; if it cannot be turned into a number, for example an
		// alphanumeric sender, the parse throws and the raw address becomes the cached title
		// instead.
		try {
			String value = cursor.getString(1);
			String phoneNumber = Util.getPhoneNumberToSendMessage(value);
			this.recipientOrSenderPhone = Long.parseLong(phoneNumber);
		}
		catch (Exception exc) {
			this.m_stringToShowInConversations = cursor.getString(1);
		}
		finally {			
			this.hasPhoneMessages = true;
			this.phoneThreadId = cursor.getLong(0);
			this.lastMessageDate = cursor.getLong(2);
			this.lastMessageText = cursor.getString(3);
			// Inverts the phone's flag: a thread marked 1 stores NOT_READ (0) and any other value
			// stores READ (1), which getMessageStillToRead then counts as one unread thread.
			this.phoneMessageStillToRead = cursor.getInt(4) == Message.READ ? Message.NOT_READ : Message.READ;
			this.hasPhoneMessages = true;
		}
		
	}
	
	/**
	 * Row id, thread id and message count are not written; the keys are conversation table columns
	 * and must stay in step with what initializeBy reads back.
	 */
	public ContentValues getContentValues() {
		
		final ContentValues values = new ContentValues();
		values.put("last_message_date", lastMessageDate);
		values.put("phone_number", recipientOrSenderPhone);
		values.put("last_message_text", lastMessageText);
		values.put("last_message_username", lastMessageUsername);
		values.put("last_message_pers_sender", lastMessagePersSender);
		values.put("messaget_still_to_read", ralbezoMessageStillToRead);
		values.put("has_draft", hasDraft);
		values.put("multiple_recipient", messageRecipient);
		values.put("open_in_new_message", openInNewMessage);
		values.put("draft_account_id", draftAccountId);
		values.put("can_reply", canReply ? 1 : 0);
		return values;
		
	}
	
	/**
	 * True only when a draft exists and lists recipients, e.g. hasDraft 1 with messageRecipient
	 * "3331,3332"; hasDraft 1 with an empty list gives false.
	 */
	public boolean isADraftForMultipleRecipientMessage() {
		return this.hasDraft == 1 && !Util.isNullOrEmpty(this.messageRecipient);
	}
	
	public String getStringForConversationList(final Context context) {
		
		String returnValue;
		// A preset or previously computed title wins over every other source.
		if (this.m_stringToShowInConversations != null) {
			returnValue = this.m_stringToShowInConversations;
		}
		else {
			if (isADraftForMultipleRecipientMessage()) {
				// This branch is not cached, so the recipient names are looked up again on each
				// call.
				final String[] recipientsPhoneNumbers = this.messageRecipient.split(",");
				final String contactNamesListString = Util.implode(AddressBookUtility.getContactNamesFromNumbersArray(context, recipientsPhoneNumbers, false), ", ");
				returnValue = contactNamesListString.trim();
			}
			else {
				if (!Util.isNullOrEmpty(this.lastMessagePersSender)) {
					returnValue = this.lastMessagePersSender;
					this.m_stringToShowInConversations = returnValue;
				}
				else if (this.recipientOrSenderPhone == -1) {
					returnValue = this.m_alternateTextInsteadOfSender;
					this.m_stringToShowInConversations = returnValue;
				}
				else if (this.recipientOrSenderPhone != 0) {
					final String phoneNumber = Util.getPhoneNumberToShow("" + this.recipientOrSenderPhone);
					final String addressBookName = ContactsNameCache.getInstance(context).getName(phoneNumber);
					if (addressBookName != null) {
						returnValue = this.m_stringToShowInConversations = addressBookName.trim();
					}
					else{
						returnValue = this.m_stringToShowInConversations = phoneNumber;
					}
				}
				else {
					// Number 0: falls back to the username.
					returnValue = this.m_stringToShowInConversations = "" + this.lastMessageUsername;
				}
			}				
		}
		return returnValue;
	}

	/**
	 * Same lookup and joining as the draft branch of getStringForConversationList, but with true
	 * as the third argument; the result is the ", "-joined, trimmed list.
	 */
	public String getPhoneNumberForMultipleRecipientDraft(final Context context) {
		final String[] recipientsPhoneNumbers = this.messageRecipient.split(",");
		final String contactNamesListString = Util.implode(AddressBookUtility.getContactNamesFromNumbersArray(context, recipientsPhoneNumbers, true), ", ");
		return contactNamesListString.trim();
	}
	
	/**
	 * Identity rests on dbId alone, so two entries never loaded from the table (both dbId -1)
	 * compare equal.
	 */
	@Override
	public boolean equals(final Object object) {
		
		final boolean returnValue;
		if (object instanceof Conversation) {
			final Conversation message2 = (Conversation) object;
			returnValue = message2.dbId == this.dbId;
		}
		else {
			returnValue = false;
		}
		
		return returnValue;
	}
		
	public boolean haveTheSameRecipient(final Conversation messageToCheckFor) {
		final boolean returnValue;
		// Two entries with no number (-1 on both sides) are not matched; otherwise the stored
		// numbers must be equal.
		if (this.recipientOrSenderPhone == -1 && messageToCheckFor.recipientOrSenderPhone == -1) {
			returnValue = false;
		}
		else {
			returnValue = this.recipientOrSenderPhone == messageToCheckFor.recipientOrSenderPhone;
		}
		return returnValue;
	}
	
	/**
	 * e.g. messagesCount 5 with hasDraft 1 gives 4; without a draft the count is unchanged.
	 */
	public int getMessagesCountExcludingDraft() {
		return this.messagesCount - this.hasDraft;
	}
	
	public void setStringToShowInConversations(final String s) {
		m_stringToShowInConversations = s;
	}
	
	/**
	 * Adds the app-side value to the phone flag, e.g. 2 and 1 give 3.
	 */
	public int getMessageStillToRead() {
		return this.ralbezoMessageStillToRead + this.phoneMessageStillToRead;
	}

	public String toString() {
		final StringBuilder sb = new StringBuilder();
		
		sb.append("Conversation [")
		.append("dbId=").append(this.dbId)
		.append(", phoneThreadId=").append(this.phoneThreadId)
		.append(", recipientOrSenderPhone=").append(this.recipientOrSenderPhone)
		.append(", lastMessageDate=").append(this.lastMessageDate)
		
		.append(", lastMessageText=").append(this.lastMessageText)
		.append(", lastMessageUsername=").append(this.lastMessageUsername)
		.append(", lastMessagePersSender=").append(this.lastMessagePersSender)
		
		.append(", ralbezoMessageStillToRead=").append(this.ralbezoMessageStillToRead)
		.append(", phoneMessageStillToRead=").append(this.phoneMessageStillToRead)
		.append(", hasDraft=").append(this.hasDraft)
		.append(", messageRecipient=").append(this.messageRecipient)

		.append(", openInNewMessage=").append(this.openInNewMessage)
		.append(", messagesCount=").append(this.messagesCount)
		.append(", draftAccountId=").append(this.draftAccountId)
		.append(", hasRalbezoMessages=").append(this.hasRalbezoMessages)
		
		.append(", hasPhoneMessages=").append(this.hasPhoneMessages)
		.append(", canReply=").append(this.canReply)
		.append(", m_alternateTextInsteadOfSender=").append(this.m_alternateTextInsteadOfSender)
		.append(", m_stringToShowInConversations=").append(this.m_stringToShowInConversations)
		
		.append("]");
		
		return sb.toString();
	}
}
