/*
 * Holds one status-update service's definition together with the user's username, password and
 * selection flag, each behind a getter and setter. initializeByCursor and the two ContentValues
 * builders map it to and from a database row: getContentValuesWithOutUserData covers only the
 * definition columns, and getContentValues adds the user columns on top. The password field holds
 * the form that SimpleCrypto decrypts; getPlainPassword and getDataForProtocolStructure decrypt
 * it, and the payload encodes it again with Util.cipher. isOk decides from credentialsRequired
 * whether the stored credentials are enough.
 */
package com.ralbezo.structure;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.ralbezo.connection.BasePayloadObject;
import com.ralbezo.util.SimpleCrypto;
import com.ralbezo.util.Util;

import java.io.Serializable;
import java.util.Hashtable;

public class StatusUpdateService extends BasePayloadObject implements Serializable {

    /**
     * The values 1, 0 and 2 equal Service's STATUS_UPDATE_SERVICE_CRED_NEEDED, NO_CRED_NEEDED and
     * CRED_NOT_NEEDED_AT_FIRST, which are the constants isOk compares credentialsRequired against.
     */
    public static final int CREDENTIALS_REQUIRED = 1;
    public static final int CREDENTIALS_NOT_REQUIRED = 0;
    public static final int CREDENTIAL_POSSIBLE_REQUIRED = 2;

    private static final long serialVersionUID = -2010188041114728279L;
    private int dbId;
    private int serviceId;
    private int position;
    private String name;
    private String description;
    private int textMaxLeght;
    private int imgMaxSize = 0;
    private int imgLinkLenght = 0;
    private boolean showEventNotConfigured;
    private int credentialsRequired;
    private String username = "";
    private String password = "";
    private boolean userSelected = false;
    /**
     * Not read by initializeByCursor and not written by either ContentValues builder, so it is
     * kept only in memory and through serialization.
     */
    private int image = 0;

    public StatusUpdateService(){};
    
    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public int getDbId() {
        return dbId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setTextMaxLeght(int textMaxLeght) {
        this.textMaxLeght = textMaxLeght;
    }

    public int getTextMaxLeght() {
        return textMaxLeght;
    }

    public void setImgMaxSize(int maxSize) {
        this.imgMaxSize = maxSize;
    }

    public int getImgMaxSize() {
        return imgMaxSize;
    }

    public void setShowEventNotConfigured(boolean showEventNotConfigured) {
        this.showEventNotConfigured = showEventNotConfigured;
    }

    public boolean isShowEventNotConfigured() {
        return showEventNotConfigured;
    }

    public void setCredentialRequired(int cred_required) {
        this.credentialsRequired = cred_required;
    }

    public int getCredentialRequired() {
        return credentialsRequired;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }
    
    /**
     * Any decryption exception is swallowed and the method returns an empty string, so a caller
     * cannot tell a failed decrypt from an empty password.
     */
    public String getPlainPassword() {
    	String decryptedPwd = "";
    	try {
    		decryptedPwd = SimpleCrypto.decrypt("", password);
		} catch (Exception e) {}
		return decryptedPwd;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isUserSelected() {
        return userSelected;
    }

    public void setUserSelected(boolean userSelected) {
        this.userSelected = userSelected;
    }

    public int getImgLinkLenght() {
        return imgLinkLenght;
    }

    public void setImgLinkLenght(int link_length) {
        this.imgLinkLenght = link_length;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public int getImage() {
        return image;
    }

    /**
     * Only the credentials-needed state checks the stored values: with credentialsRequired 1,
     * username "a" and an empty password, the result is false. States 0 and 2, and any
     * unrecognized value, return true.
     */
    public boolean isOk() {
        switch (credentialsRequired) {
            case Service.STATUS_UPDATE_SERVICE_CRED_NOT_NEEDED_AT_FIRST:
            case Service.STATUS_UPDATE_SERVICE_NO_CRED_NEEDED:
                return true;
            case Service.STATUS_UPDATE_SERVICE_CRED_NEEDED:
                return !Util.isNullOrEmpty(username) && !Util.isNullOrEmpty(password);
            default:
                return true;
        }
    }

    /**
     * Columns are read by position, 0 to 12, with the text length at 4 and the description at 5,
     * so the query must return them in that layout; the flags at 7 and 12 are true only when they
     * equal exactly 1.
     */
    public void initializeByCursor(Cursor cursor) {
        dbId = cursor.getInt(0);
        serviceId = cursor.getInt(1);
        position = cursor.getInt(2);
        name = cursor.getString(3);
        description = cursor.getString(5);
        textMaxLeght = cursor.getInt(4);
        imgMaxSize = cursor.getInt(6);
        showEventNotConfigured = cursor.getInt(7) == 1;
        credentialsRequired = cursor.getInt(8);
        imgLinkLenght = cursor.getInt(9);
        username = cursor.getString(10);
        password = cursor.getString(11);
        userSelected = cursor.getInt(12) == 1;
    }

    /**
     * Starts from the definition-only values and adds the user columns last; neither builder
     * writes dbId.
     */
    public ContentValues getContentValues() {
        ContentValues cv = getContentValuesWithOutUserData();
        cv.put("username", username);
        cv.put("password", password);
        cv.put("user_selected", userSelected ? 1 : 0);
        return cv;
    }

    /**
     * Leaves out the username, password and user_selected keys, so an update built from these
     * values changes the service definition and leaves those columns untouched.
     */
    public ContentValues getContentValuesWithOutUserData() {
        ContentValues cv = new ContentValues();
        cv.put("service_id", serviceId);
        cv.put("position", position);
        cv.put("service_name", name);
        cv.put("description", description);
        cv.put("text_max_lenght", textMaxLeght);
        cv.put("img_max_size", imgMaxSize);
        cv.put("show_even_not_configured", showEventNotConfigured ? 1 : 0);
        cv.put("credentials_required", credentialsRequired);
        cv.put("img_link_lenght", imgLinkLenght);
        return cv;
    }

	@Override
	public Hashtable<String, String> getDataForProtocolStructure() {
		// The service id goes in as its decimal string and the username as it is stored.
		Hashtable<String, String> data = new Hashtable<String, String>(3);
		
    	data.put("", String.valueOf(this.serviceId));
    	data.put("", this.username);
    	String pwd = "";
    	// A failed decrypt is logged and leaves pwd empty, so Util.cipher then encodes an empty
    	// string and the payload is still built.
    	try {
			pwd = SimpleCrypto.decrypt("", this.password);
		} catch (Exception e) {
			Log.e("StatusUpdateStructure", "Error during password decript");
		}
    	data.put("", Util.cipher(pwd, ""));
		return data;
	}

}
