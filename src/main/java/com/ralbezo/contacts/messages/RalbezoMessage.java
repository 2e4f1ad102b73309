/*
 * Represents one app message that is both a database row and an outgoing network payload. Rows
 * move through toContentValues and the two cursor loaders, and parseMessage builds incoming server
 * messages from parsed attributes. Sending goes through getSender and getRecipient, which fill the
 * inherited payload fields before delegating to the base class. A message needs an account before
 * it can be sent, because both the protocol string and the recipient read it. The image helpers
 * delete the local image and thumbnail files named by the stored URIs.
 */
package com.ralbezo.contacts.messages;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ralbezo.model.Account;
import com.ralbezo.model.Operator;
import com.ralbezo.model.ServiceInfo;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.form.Attributes;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.prefs.RalbezoDatabase;
import com.ralbezo.util.AppContext;
import com.ralbezo.util.Base64Codec;
import com.ralbezo.util.ImageFileSaver;
import com.ralbezo.util.Util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;

public class RalbezoMessage extends BaseMessage implements Serializable {

    public int msgDbId = -1;
    /**
     * In milliseconds. parseMessage sets it from the server time plus the local receive time and a
     * counter.
     */
    public long msgDate = -1;
    public Account account = null;
    public boolean multipleSend = false;
    public boolean isSpecialService = false;
    public int specialServiceType = -1;
    /**
     * Encoded image appended to the outgoing protocol string. It is cleared after appending, so a
     * second build sends no image.
     */
    public String image = null;
    public byte[] byteImage;
    public int screenWidth = 240;
    public int read = 0;
    /**
     * parseMessage sets 0 for incoming messages; loadFromSyncCursor maps a column value of 2 to 1
     * and any other value to 0.
     */
    public int msgType = 1;

    public int lastSpecialServiceMessageId = 0;
    public String sender2;
    public String username = "";
    public String personalizedSender = "";
    public String imageUrl = "";
    public String imageUri;
    public String imageThumbsUri;
    public long accountId = -1;

    /**
     * Loaded by account type on the first protocol build and reused on later builds.
     */
    private Operator serviceToSend = null;

    public ServiceInfo statusUpdateService = null;
    public boolean isPhoneMessage = false;
    public String advText = "";
    public int advTextPosition = 0;
    public boolean newVersionAvailable = false;
    public long serverReceivedTime = 0;

    public RalbezoMessage() {
        
    }

    /**
     * Requires a non-null account, since accountId is copied from it here.
     */
    public RalbezoMessage(Account account, String phone, String text) {
        super(0, phone, text);
        this.account = account;
        this.accountId = account.accountId;
        body = "";
        flag = true;
    }

    /**
     * dbId, msgDbId, byteImage and the send-only fields are not written.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("account_id", accountId);
        values.put("date", msgDate);
        values.put("message_phone_number", phoneNumber);
        values.put("read", read);
        values.put("text", text);
        values.put("type", msgType);
        values.put("username", username);
        values.put("pers_sender", personalizedSender);
        values.put("image_link", imageUrl);
        values.put("image_uri", imageUri);
        values.put("image_thumbs_uri", imageThumbsUri);
        values.put("", advText);
        values.put("adv_text_position", advTextPosition);
        values.put("is_new_version_available", newVersionAvailable ? 1 : 0);
        values.put("server_timestamp", serverReceivedTime);

        return values;

    }
    
    /**
     * Fields are read by position, so the query's column order must match this sequence exactly;
     * newVersionAvailable is true only for a stored 1.
     */
    public void loadFromCursor(Cursor cursor) {
        int index = 0;
        dbId = cursor.getLong(index++);
        text = cursor.getString(index++);
        msgDate = cursor.getLong(index++);
        accountId = cursor.getLong(index++);
        msgType = cursor.getInt(index++);
        read = cursor.getInt(index++);
        phoneNumber = cursor.getString(index++);
        username = cursor.getString(index++);
        personalizedSender = cursor.getString(index++);
        imageUrl = cursor.getString(index++);
        imageUri = cursor.getString(index++);
        imageThumbsUri = cursor.getString(index++);
        advText = cursor.getString(index++);
        advTextPosition = cursor.getInt(index++);
        newVersionAvailable = cursor.getInt(index++) == 1;
    }

    /**
     * Fills a message from a phone-store cursor and marks it as a phone message. The text column
     * must be non-null because it is trimmed. The read flag is inverted, so 1 in column 4 gives
     * read 0.
     */
    public void loadFromSyncCursor(Cursor cursor) {
        dbId = cursor.getLong(0);
        text = cursor.getString(3).trim();
        msgDate = cursor.getLong(2);
        accountId = cursor.getLong(3);
        msgType = cursor.getInt(5) == 2 ? 1 : 0;
        isPhoneMessage = true;
        read = cursor.getInt(4) == 1 ? 0 : 1;
        phoneNumber = cursor.getString(1);
    }

    /**
     * Parameters are appended in a fixed order, some of them only under conditions. The order is:
     * service code, stored credentials, destination number, optional status-update credentials,
     * text, account credentials, constant and screen width, optional signature and sender, last
     * special-service id, flags, session, and optional image.
     */
    private String buildProtocolString() {
        RalbezoDatabase db = RalbezoDatabase.getInstance(AppContext.getContext());
        if (serviceToSend == null) {
            // The signature check further down dereferences this, so the database must return a
            // service for the account type.
            serviceToSend = db.getService(account.accountType);
        }
        StringBuffer buffer = PacketFactory.buildCommonParams(body);
        // Special services send a fixed code chosen by specialServiceType in place of the account
        // type; any other type appends nothing here.
        if (isSpecialService) {
            if (specialServiceType == 1) {
                PacketFactory.appendParam(buffer, "", Integer.toString(200));
            } else if (specialServiceType == 2) {
                PacketFactory.appendParam(buffer, "", Integer.toString(201));
            }

        } else {
            PacketFactory.appendParam(buffer, "", Integer.toString(account.accountType));
        }
        PacketFactory.appendParam(buffer, "", PreferenceStore.getString(AppContext.getContext(), "", ""));

        PacketFactory.appendParam(
            buffer,
            "",
            Util.valueOrDefault(PreferenceStore.getPassword(AppContext.getContext()), ""));

        // Special services send the number in international form using a stored prefix, and other
        // messages send the cleaned number.
        if (isSpecialService) {
            PacketFactory.appendParam(buffer, "", Util.toInternational(
                phoneNumber,
                PreferenceStore.getString(AppContext.getContext(), "",
                    "0039")));
        } else {
            PacketFactory.appendParam(buffer, "", Util.cleanPhoneNumber(phoneNumber));
        }

        // Only type 2 carries the status-update service credentials, and only when that service is
        // set.
        if (isSpecialService && specialServiceType == 2) {
            if (statusUpdateService != null) {
                PacketFactory.appendParam(buffer, "", statusUpdateService.getUsername());
                PacketFactory.appendParam(
                    buffer,
                    "",
                    Util.valueOrDefault(statusUpdateService.getDecryptedPassword(), ""));
            }
        }
        PacketFactory.appendParam(buffer, "", text);
        if (!Util.isEmpty(account.username)) {
            PacketFactory.appendParam(buffer, "", account.username);
        }
        if (!Util.isEmpty(account.password)) {
            PacketFactory.appendParam(
                buffer,
                "",
                Util.valueOrDefault(account.password, ""));
        }
        PacketFactory.appendParam(buffer, "", "0");
        try {
            PacketFactory.appendParam(buffer, "", this.screenWidth + "");
        } catch (Exception e) {
        }

        // The signature is appended only when the service's signInMsg flag is false.
        if (!serviceToSend.signInMsg) {
            PacketFactory.appendParam(buffer, "", account.sign);
        }
        // The account's from-number takes precedence over sender2; if both are empty, no sender is
        // appended.
        final String fromNumber = account.fromNumber;
        if (!Util.isEmpty(fromNumber)) {
            PacketFactory.appendParam(buffer, "", fromNumber);
        } else if (!Util.isEmpty(sender2)) {
            PacketFactory.appendParam(buffer, "", sender2);
        }
        // Appended only for positive ids.
        if (lastSpecialServiceMessageId > 0) {
            PacketFactory.appendParam(buffer, "", String.valueOf(lastSpecialServiceMessageId));
        }

        PacketFactory.appendParam(buffer, "", account.deleteSent ? "1" : "0");
        PacketFactory.appendParam(buffer, "", account.sessionId);
        PacketFactory.appendParam(buffer, "", PreferenceStore.getLong(AppContext.getContext(), "", 0L) + "");
        if (multipleSend) {
            PacketFactory.appendParam(buffer, "", "1");
        } else {
            PacketFactory.appendParam(buffer, "", "0");
        }
        // The image string is dropped right after appending, and the maximum message length
        // follows it.
        if (image != null) {
            PacketFactory.appendParam(buffer, "", image);
            image = null;
            System.gc();
            PacketFactory.appendParam(buffer, "", Integer.toString(Util.getMaxMessageLength()));
        }
        return buffer.toString();
    }

    /**
     * Rebuilds the protocol string on every call, so it picks up all field changes made so far;
     * when an image is set, the build also consumes it.
     */
    @Override
    public String getSender() {
        sender = buildProtocolString();
        return super.getSender();
    }

    /**
     * Chooses between two preference values, each with a built-in default, depending on
     * Operator.isDoubleDigit for the account type.
     */
    @Override
    public String getRecipient() {
        if (Operator.isDoubleDigit(account.accountType)) {
            recipient = PreferenceStore.getString(AppContext.getContext(), "", "m.sms-gateway.example");
        } else {
            recipient = PreferenceStore.getString(AppContext.getContext(), "dd", "r.sms-gateway.example");
        }
        return super.getRecipient();
    }

    /**
     * Stores the name in the account's sessionId, which the protocol string sends.
     */
    public void setAccountName(String accountName) {
        account.sessionId = accountName;
    }

    /**
     * Builds an incoming message from parsed attributes and marks it unread with type 0. A short
     * sender number gets the stored prefix put in front, and other numbers are reformatted.
     * msgDate adds the local receive time and the counter to the server seconds in milliseconds.
     * For example, server 100 seconds, timestamp 5 and counter 2 give serverReceivedTime 100000
     * and msgDate 100007.
     */
    public static RalbezoMessage parseMessage(Attributes messageModel, long receivedTimeStamp, int messageCounter) {
        RalbezoMessage message = new RalbezoMessage();
        message.text = messageModel.getAttribute("");
        message.username = messageModel.getAttribute("");
        final String phone = messageModel.getAttribute("");
        if (!Util.isEmpty(phone)) {
            final Vector<String> phones = new Vector<String>(1);
            phones.add(phone + "");
            final boolean isShortNumber = Util.containsShortNumber(phones, AppContext.getContext());
            if (isShortNumber) {
                message.phoneNumber = PreferenceStore.getString(AppContext.getContext(), "",
                    "0039") + phone;
            } else {
                message.phoneNumber = Util.formatReceivedNumber(phone);
            }
        } else {
            message.phoneNumber = "";
        }
        final String persSender = messageModel.getAttribute("");
        if (!Util.isEmpty(persSender)) {
            message.personalizedSender = persSender;
        }

        final String advText = messageModel.getAttribute("");
        if (!Util.isEmpty(advText)) {
            final String advPosition = messageModel.getAttribute("");
            message.advText = advText;
            if (!Util.isEmpty(advPosition)) {
                // A non-numeric position throws NumberFormatException out of this method, and the
                // same holds for the version and timestamp attributes.
                message.advTextPosition = Integer.valueOf(advPosition);
            }
        }
        final String ver = messageModel.getAttribute("");
        if (!Util.isEmpty(ver)) {
            message.newVersionAvailable = Integer.parseInt(ver) == 1;
        }

        message.read = 0;
        message.msgType = 0;
        message.msgDate = (message.serverReceivedTime = Long.parseLong(messageModel.getAttribute("")) * 1000) + receivedTimeStamp
                          + messageCounter;
        final String byteImageString = messageModel.getAttribute("");
        // A decoding failure is swallowed and leaves byteImage null, while an absent image gives
        // an empty array.
        try {
            if (!Util.isEmpty(byteImageString)) {
                message.byteImage = Base64Codec.decode(byteImageString);
            } else {
                message.byteImage = new byte[0];
            }
        } catch (final Exception e) {
        }

        final String imageLink = messageModel.getAttribute("");
        if (!Util.isEmpty(imageLink)) {
            message.imageUrl = imageLink;
        }
        return message;
    }

    @Override
    public String toString() {
        return "Message [msgDbId=" + msgDbId + ", msgDate=" + msgDate + ", loadedAccountToSend="
               + account + ", senderOfMessage=" + sender2
               + ", multipleSend=" + multipleSend + ", isSpecialService=" + isSpecialService
               + ", specialServiceType=" + specialServiceType + ", image=" + image
               + ", byteImage=" + Arrays.toString(byteImage) + ", screenWidthOfActivity="
               + screenWidth + ", read=" + read + ", msgType=" + msgType
               + ", lastSpecialServiceMessageReceivedId=" + lastSpecialServiceMessageId
               + ", username=" + username + ", personalizedSender=" + personalizedSender
               + ", imageUrl=" + imageUrl + ", accountId=" + accountId
               + ", m_serviceToSend=" + serviceToSend + ", statusUpdateService="
               + statusUpdateService + ", isPhoneMessage=" + isPhoneMessage + ", imageUri="
               + imageUri + ", imageThumbsUri=" + imageThumbsUri
               + "" + advText + ", advTextPosition=" + advTextPosition
               + ", isNewVersionAvailableMessage=" + newVersionAvailable + ", serverReceivedTime=" + serverReceivedTime
               + "" + this.dbId + ", phone=" + this.phoneNumber + ", text=" + this.text
               + ", retryThreeTimes=" + flag + ", timeoutForTheConnection="
               + timeout + ", action=" + body + ", m_protocolString=" + sender
               + ", m_server=" + recipient + "]";
    }

    /**
     * Equality is by the inherited dbId only.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof RalbezoMessage && ((RalbezoMessage) obj).dbId == dbId;
    }

    /**
     * Throws on a null imageUri; it is true for URIs starting with content.
     */
    public boolean hasContentImage() {
        return isContentUri(imageUri);
    }
    
    public boolean isContentUri(String imageUri) {
        return imageUri.startsWith("content");
    }

    /**
     * Returns the text after the last slash, or the whole string if there is none; for example
     * a/b/c.jpg gives c.jpg.
     */
    public String getImageFileName() {
        return imageUri.substring(imageUri.lastIndexOf('/') + 1);
    }

    /**
     * Runs only when both URIs are non-empty. It deletes the image file unless it is a content
     * URI, and it always deletes the thumbnail.
     */
    public void addImageAttachments() {
        if (!Util.isEmpty(imageUri) && !Util.isEmpty(imageThumbsUri)) {
            ImageFileSaver ifs = new ImageFileSaver();
            if (!isContentUri(imageUri)) {
                ifs.deleteFile(Uri.parse(imageUri));
            }
            ifs.deleteFile(Uri.parse(imageThumbsUri));
        }
    }

    /**
     * Deletes only the main image file, and skips content URIs.
     */
    public void addImageAttachment() {
        if (!Util.isEmpty(imageUri)) {
            ImageFileSaver ifs = new ImageFileSaver();
            if (!isContentUri(imageUri)) {
                ifs.deleteFile(Uri.parse(imageUri));
            }
        }
    }
}
