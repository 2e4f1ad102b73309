package com.ralbezo.structure;

import com.ralbezo.connection.BasePayloadObject;
import com.ralbezo.util.Util;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

public class PIMContact extends BasePayloadObject{
	
	private String m_name = null;
	private String m_lastName = null;
	private String[] m_phoneNumbers = null;

	//variabile utilizzata per capire se, al momento dell'invio dei contatti al server, devono essere salvati o soltanto consultati
	private boolean m_contactWillBeSavedOnServer = false;
	
	/*
	 * 0 is used as 'unspecified' type
	 */
	private int m_numberType;
	
	public PIMContact(String name, String lastName){
		this(name, lastName, 0);
	}
	
	public PIMContact(String name, String lastName, int numberType){
		this.m_name = name;
		this.m_lastName = lastName;
		this.m_numberType = numberType;
	}
	
	public String getCompleteName(){
		if (Util.isNullOrEmpty(this.m_lastName))
			return this.m_name;
		else if (Util.isNullOrEmpty(this.m_name))
			return this.m_lastName;
		else
			return this.m_name + " " + this.m_lastName;
	}

	public String getName() {
		return m_name;
	}
	
	public String getLastName() {
		return m_lastName;
	}
	
	public void setName(String _name) {
		m_name = _name;
	}
	
	public void setLastname(String _lastName) {
		m_lastName = _lastName;
	}
	
	public String[] getPhoneNumbers() {
		return m_phoneNumbers;
	}
	
	public String getFirstPhoneNumber() {
		return m_phoneNumbers[0];
	}
	
	public void addPhoneNumber(String phoneNumber){
		if (m_phoneNumbers == null)
			m_phoneNumbers = new String[]{phoneNumber};
		else {
			String[] tempPhoneNumbers = new String[m_phoneNumbers.length + 1];
			System.arraycopy(m_phoneNumbers, 0, tempPhoneNumbers, 0, m_phoneNumbers.length);
			tempPhoneNumbers[m_phoneNumbers.length] = phoneNumber;
			m_phoneNumbers = tempPhoneNumbers;
		}
	}

	@Override
	public Hashtable<String, String> getDataForProtocolStructure() {
		Hashtable<String, String> params;

		//controllo se il contatto dovrà poi essere salvato o soltanto consultato
		if (this.m_contactWillBeSavedOnServer){
			boolean name = false;//mi segno cosa sarà messo all'interno della Hastable per ottimizzare il dimensionamento di quest'ultima 
			boolean surname = false;
			int keysCount = 1;//mi segno il numero di elementi che avrà la Hashtable
			//posiziono la key del nome, se questo non è vuoto 
			if (!Util.isNullOrEmpty(this.getName())){
				name = true;
				keysCount += 1;
			}
			//posiziono la key del cognome, se questo non è vuoto
			if (!Util.isNullOrEmpty(this.getLastName())){
				surname = true;
				keysCount += 1;
			}
			//costruisco la Hastable con il numero corretto di elementi
			params = new Hashtable<String, String>(keysCount);
			//popolo la Hastable soltanto se ne ho bisogno
			if (name) params.put("", this.getName());
			if (surname) params.put("", this.getLastName());
		}
		else{
			//il contatto sarà soltanto consultato, non devo fare alcun operativa speciale
			params = new Hashtable<String, String>(1);
		}
		//il numero di telefono sarà sempre presente
		params.put("", Util.getPhoneNumberToSendMessage(this.m_phoneNumbers[0]));
		return params;	
	}

	public static PIMContact[] getArrayFromVector(Vector<PIMContact> pimcontacts, boolean storeContact) {
		PIMContact[] contactsArray;
		if (pimcontacts != null) {
			int nContacts = pimcontacts.size();
			contactsArray = new PIMContact[nContacts];
			for (int i = 0; i < nContacts; i++) {
				contactsArray[i] = pimcontacts.elementAt(i);
				contactsArray[i].m_contactWillBeSavedOnServer = storeContact;
			}
		} else {
			contactsArray = new PIMContact[0];
		}	
		return contactsArray;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PIMContact) 
			if (Util.transformPhoneUsingDefaultPrefix(((PIMContact)obj).getFirstPhoneNumber()).equals(Util.transformPhoneUsingDefaultPrefix(this.getFirstPhoneNumber()))) 
				return true;
		return false;
	}

	@Override
	public String toString() {
		return "PIMContact [m_name=" + m_name + ", m_lastName=" + m_lastName
				+ ", m_phoneNumbers=" + Arrays.toString(m_phoneNumbers)
				+ ", m_contactWillBeSavedOnServer=" + m_contactWillBeSavedOnServer
				+ ", m_numberType=" + m_numberType + "]";
	}
	
	//utilizzato per indicare al metodo getDataForProtocolStructure che il contatto, oltre ad essere utilizzato, andrà anche salvato sul server
	public void setContactWillBeSavedOnServer(boolean willBeSaved){
		this.m_contactWillBeSavedOnServer = willBeSaved;
	}
	
}
