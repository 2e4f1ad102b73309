/*
 * Describes a sending service as the user has set it up: display data, limits, whether credentials
 * are required, and the user's username and encrypted password. loadFromCursor reads rows by
 * column position. toContentValues writes only the service data, and
 * toContentValuesWithCredentials adds username, password and selection on top of it. getParameters
 * decrypts the password and re-encodes it for the request, while hasValidCredentials checks
 * whether the credentials the service demands are present.
 */
package com.ralbezo.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.ralbezo.net.Payload;
import com.ralbezo.util.SimpleCrypto;
import com.ralbezo.util.Util;

import java.io.Serializable;
import java.util.Hashtable;

public class ServiceInfo extends Payload implements Serializable{
	
	/**
	 * Read from column 0 but never written by either toContentValues method.
	 */
	private int rowId;
	private int serviceId;
	private int position;
	private String serviceName;
	private String description;
	private int textMaxLength;
	private int imgMaxSize = 0;//dimensione massima immagine allegata
	private int imgLinkLength = 0;
	private boolean showEvenNotConfigured;	
	private int credentialsRequired;
	private String username = "";
	private String password = "";//la password è memorizzata crittografata
	private boolean userSelected = false;
	/**
	 * Set and read only through its accessors; no column in loadFromCursor or the toContentValues
	 * methods backs it.
	 */
	private int pendingCount = 0;

	public ServiceInfo() {
		super();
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

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @param textMaxLength the textMaxLength to set
	 */
	public void setTextMaxLength(int textMaxLength) {
		this.textMaxLength = textMaxLength;
	}

	/**
	 * @return the textMaxLength
	 */
	public int getTextMaxLength() {
		return textMaxLength;
	}
	
	
	/**
	 * @param imgMaxSize the imgMaxSize to set
	 */
	public void setImgMaxSize(int imgMaxSize) {
		this.imgMaxSize = imgMaxSize;
	}
	
	public void setShowEvenNotConfigured(boolean showEvenNotConfigured) {
		this.showEvenNotConfigured = showEvenNotConfigured;
	}
	
	public boolean isShowEvenNotConfigured() {
		return showEvenNotConfigured;
	}
	
	public void setCredentialsRequired(int credentialsRequired) {
		this.credentialsRequired = credentialsRequired;
	}

	public int getCredentialsRequired() {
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
	 * Takes the value as it will be stored. getDecryptedPassword and getParameters decrypt it, so
	 * callers must pass the encrypted form.
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * Decryption errors are swallowed and the initial value of tmpPwd is returned, never the
	 * ciphertext, so a caller cannot tell a failure from a stored empty password.
	 */
	public String getDecryptedPassword() {
		String tmpPwd = "";
		try {
			tmpPwd = SimpleCrypto.decrypt("", password);
		} catch (Exception e) {			
		}
		return tmpPwd;
	}

	/**
	 * @return the userSelected
	 */
	public boolean isUserSelected() {
		return userSelected;
	}

	/**
	 * @param userSelected the userSelected to set
	 */
	public void setUserSelected(boolean userSelected) {
		this.userSelected = userSelected;
	}

	/**
	 * @return the imgLinkLength
	 */
	public int getImgLinkLength() {
		return imgLinkLength;
	}

	/**
	 * @param imgLinkLength the imgLinkLength to set
	 */
	public void setImgLinkLength(int imgLinkLength) {
		this.imgLinkLength = imgLinkLength;
	}

	/**
	 * @param pendingCount the pendingCount to set
	 */
	public void setPendingCount(int pendingCount) {
		this.pendingCount = pendingCount;
	}

	/**
	 * @return the pendingCount
	 */
	public int getPendingCount() {
		return pendingCount;
	}
	
	/**
	 * Verifica che l'utente abbia fornito le credenziali per il servizio in base al servizio scelto
	 * @return
	 */
	public boolean hasValidCredentials() {
		boolean validCred = true;
		// Only credentialsRequired 1 demands both a username and a password; any other value
		// counts as valid, even when nothing has been entered.
		switch (credentialsRequired) {
			case 1:
				validCred = !Util.isEmpty(username) && !Util.isEmpty(password);
				break;
			default:
				break;
		}
	    return validCred;
    }
	
	public void loadFromCursor(Cursor cursor) {
		this.rowId = cursor.getInt(0);
		this.serviceId = cursor.getInt(1);
		this.position = cursor.getInt(2);
		this.serviceName = cursor.getString(3);
		// Column 4 holds the text length and column 5 the description, although they are assigned
		// in the opposite order here. The indexes, not the line order, must match the query.
		this.description = cursor.getString(5);
		this.textMaxLength = cursor.getInt(4);
		this.imgMaxSize = cursor.getInt(6);
		this.showEvenNotConfigured = cursor.getInt(7) == 1;
		this.credentialsRequired = cursor.getInt(8);
		this.imgLinkLength = cursor.getInt(9);
		this.username = cursor.getString(10);
		this.password = cursor.getString(11);
		this.userSelected = cursor.getInt(12) == 1;
	}
	
	public ContentValues toContentValuesWithCredentials() {
		ContentValues cv = toContentValues();
		cv.put("username", username);
		// The password is written in the encrypted form in which it is held.
		cv.put("password", password);
		cv.put("user_selected", userSelected ? 1 : 0);
		return cv;
	}
	
	/**
	 * Restituisce i valori del servizio senza i dati di accesso utente;
	 * per includerli usare toContentValuesWithCredentials()
	 * @return
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
        cv.put("service_id", serviceId);
        cv.put("position", position);
        cv.put("service_name", serviceName);
        cv.put("description", this.description);
        // Key spellings such as text_max_lenght and img_link_lenght must match the column names of
        // the table these values are written to.
        cv.put("text_max_lenght", textMaxLength);
        cv.put("img_max_size", imgMaxSize);
        cv.put("show_even_not_configured", showEvenNotConfigured ? 1 : 0);
        cv.put("credentials_required", credentialsRequired);
        cv.put("img_link_lenght", imgLinkLength);
		return cv;
    }
	
	@Override
	public Hashtable getParameters() {

		Hashtable params = new Hashtable(3);
		
		params.put("", String.valueOf(serviceId));
		params.put("", this.username);
		String tmpPwd = "";
		try {
			// A decryption failure is only logged; the initial value of tmpPwd is then encoded and
			// sent in place of the password.
			tmpPwd = SimpleCrypto.decrypt("", password);
		} catch (Exception e) {
			Log.e("StatusUpdateStructure", "Error during password decript");
		}
		params.put("", Util.encode(tmpPwd, ""));		
		
		return params;
	}
	
}
