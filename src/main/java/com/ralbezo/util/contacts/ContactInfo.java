/*
 * Serializable holder for a looked-up contact's name, short name, photo id and contact URI. The
 * URI is stored as a string that stays empty until setContactUri runs, and getContactUri turns
 * empty back into null.
 */
package com.ralbezo.util.contacts;

import android.net.Uri;

import com.ralbezo.util.Util;

import java.io.Serializable;

public class ContactInfo implements Serializable {
 	  private int contactId;
	  /**
	   * Stays -1 unless setPhotoId is called.
	   */
	  private int photoId = -1;
	  private String number;
	  private String name;
	  private String contactUri = "";
	  private String shortName;
	  
	  public ContactInfo() {}

	  public String getName() {
	    return name;
	  }
	  
	  public void setName(String name) {
		this.name = name;
	  }
	  
	  public void setPhotoId(int photoId) {
		  this.photoId = photoId;
	  }
	  
	  /**
	   * uri must be non-null, since toString is called on it.
	   */
	  public void setContactUri(Uri uri) {
		contactUri = uri.toString();
	  }
	  
	  public Uri getContactUri() {
		return Util.isEmpty(contactUri) ? null : Uri.parse(contactUri);
	  }

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	@Override
	public String toString() {
		return "ContactInfo [id=" + contactId
				+ ", photoId=" + photoId + ", number=" + number + ", name="
				+ name + ", contactUri=" + contactUri + ", shortName="
				+ shortName + "]";
	}

	}
