/*
 * Represents a contact as name, number and owning account id, with a binary stream form and a
 * protocol form that sends only the number normalized by Util.getPhoneNumberToSendMessage.
 * Contacts compare equal when their numbers match; the logic-id accessors are fixed at 0 and store
 * nothing.
 */
package com.ralbezo.structure;

import com.ralbezo.connection.BasePayloadObject;
import com.ralbezo.util.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Entity representing a contact
 *
 */
public final class Contact extends BasePayloadObject implements Serializable {

	private static final long serialVersionUID = -2300559739951597349L;
	public static final int MAX_NAME_LENGTH = 30;
	public static final int MAX_NUMBER_LENGTH = 20;
	
	public String name = "";
	public String number = "";
	public int fkAccount = 0;
	
	public Contact() {
		super();
	}
	
	public Contact(String name, String number, int fkAccount) {
		super();
		this.name = name;
		this.number = number;
		this.fkAccount = fkAccount;
	}

	public Contact(String name, String number){
		this(name, number, 0);
	}
	
	public String toString(){
		return this.name + " " + this.number;
	}
	
	/**
	 * Writes name, number and account to the stream
	 * @param dos
	 */
	public void serialize(DataOutputStream dos){
		// deserialize reads the same three values in this order; an IOException is only printed,
		// so the caller gets no signal of a partial write.
		try {
			dos.writeUTF(this.name);
			dos.writeUTF(this.number);
			dos.writeInt(this.fkAccount);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads name, number and account from the stream
	 * @param dis
	 */
	public void deserialize(DataInputStream dis){
		// On an IOException the fields read before the failure keep their new values and the rest
		// keep their old ones.
		try {
			this.name = dis.readUTF();
			this.number = dis.readUTF();
			this.fkAccount = dis.readInt();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int getLogicId() {
		return 0;
	}

	public void setLogicId(int rmsId) {
	}
	
	public static String[] phonesListFromContactsVector(Vector contacts){
		String[] phones = null;
		// A null vector yields an empty array, never null; each element must be a Contact or the
		// cast throws ClassCastException.
		if(contacts != null){
			final int contactsCount = contacts.size();
			phones = new String[contactsCount];
			Contact contact;
			for(int i = 0; i < contactsCount; i ++){
				contact = (Contact) contacts.elementAt(i);
				phones[i] = contact.number;
			}
		}else{
			phones = new String[0];
		}
		return phones;
	}
	
	public Serializable getEmptyInstance(){
		return new Contact();
	}
	
	public static Contact fromRalbezoContact(RalbezoContact skeb){
		return new Contact(skeb.name, skeb.getPhone());
	}

	public boolean equals(Object obj) {
		final String otherNumber = ((Contact)obj).number;
		return (number.equals(otherNumber));
			
	}

	@Override
	public Hashtable<String, String> getDataForProtocolStructure() {
		final Hashtable<String, String> params = new Hashtable<String, String>(1);
		params.put("", Util.getPhoneNumberToSendMessage(number));
		return params;
	}
	
}
