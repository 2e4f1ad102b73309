/*
 * Represents a single SMS that is stored in the app's message table (initializeBy,
 * getContentValues), read from the phone's SMS store (initializeByPhoneMessage), received from the
 * server (getReceivedMessageFrom), or sent through an account. For sending, the constructor binds
 * an Account, retrieveProtocolString builds the request body by appending labelled values taken
 * from the account, the preferences and the message fields, and getDestinationServer picks the
 * host preference by service. The service record is loaded on the first build and kept in
 * m_serviceToSend for later ones. The image helpers tell gallery content URIs from plain file
 * URIs, so gallery images are left in place when files are deleted.
 */
package com.ralbezo.structure.msg;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ralbezo.RalbezoActivity;
import com.ralbezo.connection.PacketsFactory;
import com.ralbezo.connection.data.Structure;
import com.ralbezo.db.DBAdapter;
import com.ralbezo.db.RalbezoPreferences;
import com.ralbezo.exception.RalbezoException;
import com.ralbezo.structure.Account;
import com.ralbezo.structure.Service;
import com.ralbezo.structure.StatusUpdateService;
import com.ralbezo.util.Base64;
import com.ralbezo.util.SDCard;
import com.ralbezo.util.RalbezoContextFactory;
import com.ralbezo.util.Util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;

public class Message extends BaseMessage implements Serializable {
	
	public static final String PHONE_NUMBER_VAR_LABEL = "";
	public static final String TEXT_VAR_LABEL = "";
	public static final String SIGN_VAR_LABEL = "";
	public static final String MULTIPLE_SEND = "";
	public static final String IMAGE_LABEL = "";
	public static final String SENDER_PHONE_NUMBER_VAR_LABEL = "";
	public static final String SENDER_RALBEZO_IN_OR_EASY = "";
	public static final String SCREEN_WIDTH_VAR_LABEL = "";
	public static final String SERVICE_ID_VARIABLE_LABEL = "";
	public static final String DELETE_MESSAGE_FROM_SERVER_VAR_LABEL = "";
	public static final String SERVICE_USERNAME_VAR_LABEL = "";
	public static final String SERVICE_PASSWORD_VAR_LABEL = "";
	public static final String CAPTCHA_QUALITY_VAR_LABEL = "";
	public static final String SESSION_ID_VAR_LABEL = "";
	
	/**
	 * Values held in msgType and written to the type column.
	 */
	public static final int MSG_TYPE_RECEIVED = 0;
	public static final int MSG_TYPE_SENT = 1;
	public static final int MSG_TYPE_DRAFT = 2;
	
	/**
	 * Values of read; READ is also used as a count of one in Conversation.
	 */
	public static final int NOT_READ = 0;
	public static final int READ = 1;
	
	public static final int SHOW_ADV_BEFORE_TEXT = 0;
	public static final int SHOW_ADV_AFTER_TEXT = 1;
	
	/**
	 * Characters per segment, used by numberOfSegment.
	 */
	public static final int MAX_SMS_SEGMENT_LENGTH = 160;
	
	public int msgDbId = -1;
	public long msgDate = -1;	
	public long accountId = -1;
	/**
	 * New messages default to sent; getReceivedMessageFrom and the cursor initializers overwrite
	 * this.
	 */
	public int msgType = MSG_TYPE_SENT;
	public int read = 0;
	public String username = "";
	public String personalizedSender = "";
	
	public String imageUrl = "";	
	/**
	 * Local URI of the full image; whether it is a gallery content URI decides whether
	 * deleteAssociatedImages and deleteImage remove it.
	 */
	public String imageUri;
	public String imageThumbsUri;
	
	public String senderOfMessage;
	public boolean isSpecialService = false;
	public int specialServiceType = -1;
	public int lastSpecialServiceMessageReceivedId = 0;		//ultimo id messaggio speciale ricevuto
	/**
	 * Server timestamp in milliseconds, kept apart from msgDate, which also carries the clock
	 * offset and batch index.
	 */
	public long serverReceivedTime = 0;

	/**
	 * Encoded image to send; the first protocol build appends it and then clears it.
	 */
	public String image = null;
	
	/**
	 * Width appended to the request when the caller leaves it unchanged.
	 */
	public int screenWidthOfActivity = 240;
	public boolean multipleSend = false;
	
	/**
	 * Needed for sending: the constructor, the protocol build and getDestinationServer all
	 * dereference it.
	 */
	public Account loadedAccountToSend = null;
	private Service m_serviceToSend = null;
	public StatusUpdateService statusUpdateService = null;
	
	public boolean isPhoneMessage = false;
	
	public String advText = "";
	public int advTextPosition = 0;
	
	public boolean isNewVersionAvailableMessage = false;
	
	public byte[] byteImage;
	
	public Message() {
		
	}
	
	/**
	 * The account must be non-null, since its id is read at once; the inherited action and
	 * retryThreeTimes fields are also set here.
	 */
	public Message(final Account account, final String phone, final String textMessage) {
		super(0, phone, textMessage);
		this.loadedAccountToSend = account;
		this.accountId = this.loadedAccountToSend.id;
		this.action = "";
		this.retryThreeTimes = true;
	}
	
	/**
	 * id and msgDbId are not written; the keys are message table columns that initializeBy reads
	 * back by position.
	 */
	public ContentValues getContentValues() {
		
		final ContentValues values = new ContentValues();
		values.put("account_id", this.accountId);
		values.put("date", this.msgDate);
		values.put("message_phone_number", this.phone);
		values.put("read", this.read);
		values.put("text", this.text);
		values.put("type", this.msgType);
		values.put("username", this.username);
		values.put("pers_sender", this.personalizedSender);
		values.put("image_link", this.imageUrl);
		values.put("image_uri", this.imageUri);
		values.put("image_thumbs_uri", this.imageThumbsUri);
		
		values.put("", this.advText);
		values.put("adv_text_position", this.advTextPosition);
		
		values.put("is_new_version_available", this.isNewVersionAvailableMessage ? 1 : 0);
		values.put("server_timestamp", this.serverReceivedTime);
		
		return values;
	}
	
	/**
	 * Columns are read by position 0 to 14, so the query must list them in this order; only a 1 in
	 * column 14 marks a new-version message.
	 */
	public void initializeBy(final Cursor cursor) {
		
		this.id = cursor.getLong(0);
		this.text = cursor.getString(1);
		this.msgDate = cursor.getLong(2);
		this.accountId = cursor.getLong(3);
		this.msgType = cursor.getInt(4);
		this.read = cursor.getInt(5);
		this.phone = cursor.getString(6);
		this.username = cursor.getString(7);
		this.personalizedSender = cursor.getString(8);
		this.imageUrl = cursor.getString(9);
		this.imageUri = cursor.getString(10);
		this.imageThumbsUri = cursor.getString(11);
		this.advText = cursor.getString(12);
		this.advTextPosition = cursor.getInt(13);
		this.isNewVersionAvailableMessage = cursor.getInt(14) == 1;
	}
	
	/**
	 * Maps one row of the phone's SMS store; only type 2 becomes MSG_TYPE_SENT, and every other
	 * type is treated as received.
	 */
	public void initializeByPhoneMessage(final Cursor cursor) {
		
		this.id = cursor.getLong(0);
		this.text = cursor.getString(3).trim();
		this.msgDate = cursor.getLong(2);
		this.accountId = cursor.getLong(3);
		final int type = cursor.getInt(5);
		
		//2 is the "sent" type in the phone's SMS store
		if (type == 2) {
			this.msgType = MSG_TYPE_SENT;
		}
		else {
			this.msgType = MSG_TYPE_RECEIVED;
		}
		
		this.isPhoneMessage = true;
		// Flags the message so callers can tell it apart from the app's own stored messages.
		this.read = cursor.getInt(4) == 1 ? NOT_READ : READ;
		this.phone = cursor.getString(1);

	}
	
	/**
	 * Rounds up: null or empty text gives 0, 160 characters give 1, 161 give 2, and 320 give 2.
	 */
	public int numberOfSegment() {
		final int returnValue;
		
		if (Util.isNullOrEmpty(this.text)) {
			returnValue = 0;
		}
		else {
			final int length = this.text.length();
			int segmentNumber = length / MAX_SMS_SEGMENT_LENGTH;
			
			if (length % MAX_SMS_SEGMENT_LENGTH > 0) {
				segmentNumber = segmentNumber + 1;
			}
				
			returnValue = segmentNumber;
		}
		
		return returnValue;
	}
	
	private String setProtocolStringForMessage() throws RalbezoException {
		
		final DBAdapter dbAdapter = DBAdapter.getDBAdapter(RalbezoContextFactory.getContext());
		
		// Loaded only on the first build and reused afterwards; its signInMessage flag decides
		// further down whether the account sign is appended.
		if (m_serviceToSend == null) {
			m_serviceToSend = dbAdapter.getService(this.loadedAccountToSend.fkService);
		}
				
		final StringBuffer sb = PacketsFactory.getFixedStringBuffer(this.action);
		
		// Special services send fixed service ids, 200 for type 1 and 201 for type 2, instead of
		// the account's service; any other special type sends no service id at all.
		if (isSpecialService) {
			if (this.specialServiceType == 1) {
				PacketsFactory.addVarAndValue(sb, SERVICE_ID_VARIABLE_LABEL, Integer.toString(200));
			}
			else if (this.specialServiceType == 2) {
				PacketsFactory.addVarAndValue(sb, SERVICE_ID_VARIABLE_LABEL, Integer.toString(201));
			}
		}
		else {
			PacketsFactory.addVarAndValue(sb, SERVICE_ID_VARIABLE_LABEL, Integer.toString(this.loadedAccountToSend.fkService));
		}

		final String ralbezoUsername = RalbezoPreferences.getStringPreference(RalbezoActivity.getRalbezoActivity(), "", "");
		PacketsFactory.addVarAndValue(sb, "", ralbezoUsername);
		
		final String cipheredPassword = Util.cipher(RalbezoPreferences.getRalbezoPassword(RalbezoContextFactory.getContext()), "");
		PacketsFactory.addVarAndValue(sb, "", cipheredPassword);
		
		// Special-service numbers are sent without the stored default prefix, the reverse of
		// getReceivedMessageFrom prepending it; other numbers go through
		// getPhoneNumberToSendMessage.
		if (isSpecialService) {
			PacketsFactory.addVarAndValue(sb, PHONE_NUMBER_VAR_LABEL, Util.removeDefaultPrefixIfPresent(this.phone, RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), "", "0039")));
		}
		else {
			PacketsFactory.addVarAndValue(sb, PHONE_NUMBER_VAR_LABEL, Util.getPhoneNumberToSendMessage(this.phone));
		}
		
		// Only special type 2 with a statusUpdateService attached sends that service's username
		// and ciphered password.
		if (isSpecialService && this.specialServiceType == 2) {
			if (statusUpdateService != null) {
				PacketsFactory.addVarAndValue(sb, SERVICE_USERNAME_VAR_LABEL, statusUpdateService.getUsername());
				final String cipheredServicePassword = Util.cipher(statusUpdateService.getPlainPassword(), "");
				PacketsFactory.addVarAndValue(sb, SERVICE_PASSWORD_VAR_LABEL, cipheredServicePassword);
			}
		}
		
		PacketsFactory.addVarAndValue(sb, TEXT_VAR_LABEL, this.text);

		// The account's own username and ciphered password are appended only when non-empty.
		if (!Util.isNullOrEmpty(this.loadedAccountToSend.username)) {
			PacketsFactory.addVarAndValue(sb, "", this.loadedAccountToSend.username);
		}
				
		if (!Util.isNullOrEmpty(this.loadedAccountToSend.password)) {
			final String ciphered =  Util.cipher(this.loadedAccountToSend.password, "");
			PacketsFactory.addVarAndValue(sb, "", ciphered);
		}

		PacketsFactory.addVarAndValue(sb, CAPTCHA_QUALITY_VAR_LABEL, "" + 0);
				
		try {
			PacketsFactory.addVarAndValue(sb, SCREEN_WIDTH_VAR_LABEL, "" + screenWidthOfActivity);
		}
		catch (Exception exc) {}
		
		// The account sign is appended only when the service's signInMessage flag is false.
		if (!m_serviceToSend.signInMessage) {
			PacketsFactory.addVarAndValue(sb, SIGN_VAR_LABEL, this.loadedAccountToSend.sign);
		}

		// The account's fromNumber takes precedence over senderOfMessage; with neither set, no
		// sender value is sent.
		final String fromNumber = this.loadedAccountToSend.fromNumber;
		if (!Util.isNullOrEmpty(fromNumber)) {
			PacketsFactory.addVarAndValue(sb, SENDER_PHONE_NUMBER_VAR_LABEL, fromNumber);
		}
		else if (!Util.isNullOrEmpty(this.senderOfMessage)) {
			PacketsFactory.addVarAndValue(sb, SENDER_PHONE_NUMBER_VAR_LABEL, this.senderOfMessage);
		}
		
		// Sent only once a positive id has been recorded.
		if (lastSpecialServiceMessageReceivedId > 0) {
			PacketsFactory.addVarAndValue(sb, "", String.valueOf(lastSpecialServiceMessageReceivedId));
		}
				
		PacketsFactory.addVarAndValue(sb, DELETE_MESSAGE_FROM_SERVER_VAR_LABEL, (loadedAccountToSend.deleteSent ? "1" : "0"));
		
		PacketsFactory.addVarAndValue(sb, SESSION_ID_VAR_LABEL, this.loadedAccountToSend.sessionID);
		
		PacketsFactory.addVarAndValue(sb, "", "" + RalbezoPreferences.getLongPreference(RalbezoContextFactory.getContext(), "", 0));
								
		if (multipleSend) {
			PacketsFactory.addVarAndValue(sb, MULTIPLE_SEND, "1");	
		}
		else {
			PacketsFactory.addVarAndValue(sb, MULTIPLE_SEND, "0");	
		}
				
		// The image is appended once, followed by the encoding type code, and the field is then
		// cleared, so a later build of the same message sends no image.
		if (image != null) {
			PacketsFactory.addVarAndValue(sb, IMAGE_LABEL, image);
			image = null;
			System.gc();
			PacketsFactory.addVarAndValue(sb, "", Integer.toString(Util.getCodeForEncodingType()));
		}
		
		return sb.toString();
		
	}
	
	/**
	 * Rebuilds m_protocolString on every call, so the inherited method returns a body that
	 * reflects the current fields and session id.
	 */
	@Override
	public String retrieveProtocolString() throws RalbezoException {
		
		m_protocolString = setProtocolStringForMessage();
		return super.retrieveProtocolString();
		
	}

	@Override
	public String getDestinationServer() throws RalbezoException {
		// Services other than the app's own read one host preference and the app's service reads
		// another, each with its own default; m_server must be set before the inherited method
		// reads it.
		if (Service.differentFromRalbezoService(this.loadedAccountToSend.fkService)) {
			m_server = RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), "", "m.sms-portal.example");
		}
		else {
			m_server = RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), "dd", "r.sms-portal.example");
		}
		
		return super.getDestinationServer();
	}
	
	/**
	 * Writes into the bound Account object, so every later build that uses that object sends the
	 * new session id.
	 */
	public void updateSessionIdForAccount(String newSessionId) {
		this.loadedAccountToSend.sessionID = newSessionId;
	}
	
	public String getTextForList(final int maxLenghtOfText) {
		return "";
	}
	
	/**
	 * Stores the sender in the same number format used for outgoing destinations.
	 */
	public void setSenderForMessage(final String sender) {
		this.senderOfMessage = Util.getPhoneNumberToSendMessage(sender);
	}
	
	/**
	 * Builds a received message from a server Structure; msgDate adds timeDifference and index to
	 * the server time. For example, server time 1,700 s becomes 1,700,000 ms in
	 * serverReceivedTime, and with timeDifference 500 and index 2 msgDate is 1,700,502, so
	 * messages in one batch keep distinct, ordered dates.
	 */
	public static Message getReceivedMessageFrom(final Structure structure, final long timeDifference, final int index) {
		
		final Message returnedMessage = new Message();
		returnedMessage.text = structure.getValueFor("");
		returnedMessage.username = structure.getValueFor("");
		
		final String tempPhone = structure.getValueFor("");
		if (!Util.isNullOrEmpty(tempPhone)) {
			final Vector<String> phones = new Vector<String>(1);
			phones.add("" + tempPhone);
		
			// Numbers of special services get the stored default prefix prepended; all others go
			// through add00ToPhoneNumber.
			if (Util.isOneOfThemSpecialServicePhoneNumber(phones, RalbezoContextFactory.getContext())) {
				returnedMessage.phone = RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), "", "0039") + tempPhone;
			}
			else {
				returnedMessage.phone = Util.add00ToPhoneNumber(tempPhone);
			}
		}
		else {
			returnedMessage.phone = "";
		}
		
		final String persSender = structure.getValueFor("");
		if (!Util.isNullOrEmpty(persSender)) {
			returnedMessage.personalizedSender = persSender;
		}

		final String advText = structure.getValueFor("");
		// The position is read only when an adv text exists; if it is missing it stays at 0, which
		// is SHOW_ADV_BEFORE_TEXT.
		if (!Util.isNullOrEmpty(advText)) {
			final String position = structure.getValueFor("");
			returnedMessage.advText = advText;
			if (!Util.isNullOrEmpty(position)) {
				returnedMessage.advTextPosition = Integer.valueOf(position);
			}
		}
		
		final String isAVersionAvailableMessage = structure.getValueFor("");
		if (!Util.isNullOrEmpty(isAVersionAvailableMessage)) {
			returnedMessage.isNewVersionAvailableMessage = Integer.parseInt(isAVersionAvailableMessage) == 1;
		}
		
		returnedMessage.read = NOT_READ;
		returnedMessage.msgType = Message.MSG_TYPE_RECEIVED;
		// The server sends seconds; a missing or non-numeric value makes parseLong throw, so this
		// value is required.
		long time = Long.parseLong(structure.getValueFor("")) * 1000;
		returnedMessage.serverReceivedTime = time;
		time += timeDifference;
		time += index;

		returnedMessage.msgDate = time;

		final String byteImageString = structure.getValueFor("");
		
		try {
			// An empty image string gives an empty array; a decode failure is swallowed and leaves
			// byteImage null.
			if (!Util.isNullOrEmpty(byteImageString)) {
				byte[] byteImage = Base64.decode(byteImageString);
				returnedMessage.byteImage = byteImage;
			}
			else {
				returnedMessage.byteImage = new byte[0];
			}
		}
		catch (Exception exc) {}
		
		final String imageUrlString = structure.getValueFor("");
		if (!Util.isNullOrEmpty(imageUrlString)) {
			returnedMessage.imageUrl = imageUrlString;
		}

		return returnedMessage;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		
		sb.append("Message [")
		.append("accountId=").append(this.accountId)
		.append(", byteImage=").append(Arrays.toString(this.byteImage))
		.append(", imageUrl=").append(this.imageUrl)
		
		.append(", isSpecialService=").append(this.isSpecialService)
		.append(", loadedAccountToSend=").append(this.loadedAccountToSend)
		.append(", m_serviceToSend=").append(this.m_serviceToSend)
		.append(", msgDate=").append(this.msgDate).append("")
		
		.append(this.msgDbId)
		.append(", msgType=").append(this.msgType)
		.append(", multipleSend=").append(this.multipleSend)
		.append(", personalizedSender=").append(this.personalizedSender)
		
		.append(", read=").append(this.read)
		.append(", screenWidthOfActivity=").append(this.screenWidthOfActivity)
		.append(", senderOfMessage=").append(this.senderOfMessage)
		.append(", specialServiceType=").append(this.specialServiceType)
		
		.append(", username=").append(this.username).append("")
		.append(this.id)
		.append(", phone=").append(this.phone)
		.append(", text=").append(this.text)
		.append(", serverTime=").append(this.serverReceivedTime)
		
		.append("]");
		
		return sb.toString();
		
	}
	
	@Override
	public boolean equals(final Object object) {
		
		final boolean returnValue;
		if (object instanceof Message) {
			final Message message2 = (Message) object;
			returnValue = message2.id == this.id;
		}
		else {
			returnValue = false;
		}
				
		return returnValue;
	}
	
	/**
	 * imageUri must be non-null here, since it is passed straight to startsWith.
	 */
	public boolean imageIsAlreadySavedInGallery() {
		return isGalleryContentUri(this.imageUri);
	}
	
	public boolean isGalleryContentUri(final String uriString) {
		// A "content" prefix marks a content-provider URI such as a gallery entry; file URIs and
		// plain paths fail this check.
		final boolean returnValue = uriString.startsWith("content");
		return returnValue;
	}
	
	public String getImageName() {
		final String returnValue = this.imageUri.substring(this.imageUri.lastIndexOf('/') + 1);
		return returnValue;
	}
	
	public void deleteAssociatedImages() {
		// Acts only when both URIs are set; the full image is deleted only when it is not a
		// gallery content URI, while the thumbnail is deleted whenever this check passes.
		if (!Util.isNullOrEmpty(this.imageUri) && !Util.isNullOrEmpty(this.imageThumbsUri)) {
			final SDCard sdcard = new SDCard();
		
			if (!isGalleryContentUri(this.imageUri)) {
				sdcard.deleteFileFromUri(Uri.parse(this.imageUri));
			}
			sdcard.deleteFileFromUri(Uri.parse(this.imageThumbsUri));
		}
	}

	public void deleteImage() {
		// Deletes only the full image, under the same gallery rule; the thumbnail is kept.
		if (!Util.isNullOrEmpty(this.imageUri)) {
			final SDCard sdcard = new SDCard();
		
			if (!isGalleryContentUri(this.imageUri)) {
				sdcard.deleteFileFromUri(Uri.parse(this.imageUri));
			}
		}
	}
		 
}
