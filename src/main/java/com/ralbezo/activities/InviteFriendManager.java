/*
 * Sends an invite request for one or more contacts and turns the server's reply into feedback on
 * the hosting GenericActivity. Every makeRequest overload ends in the Vector version, which stores
 * the contacts as an array, records whether more than one was sent, shows a waiting icon and sends
 * the payload with this object as the observer. responseReceived then hides the icon and, on code
 * 20, shows a success dialog. On any other code it reads result codes from the reply's "s" array.
 * For a multi-contact send from InviteFriendViaSms it builds display names, reports the failed
 * contacts and opens SendResultActivity; otherwise it shows an error dialog for the first result.
 * m_friends, m_results and m_names are treated as parallel arrays indexed by contact.
 */
package com.ralbezo.activities;

import android.content.Intent;

import com.ralbezo.R;
import com.ralbezo.connection.BasePayloadObject;
import com.ralbezo.connection.PacketsFactory;
import com.ralbezo.connection.RequestManager;
import com.ralbezo.connection.RequestManagerImpl;
import com.ralbezo.connection.ServerResponse;
import com.ralbezo.connection.data.Array;
import com.ralbezo.interfaces.Observer;
import com.ralbezo.structure.Contact;
import com.ralbezo.util.AddressBookUtility;
import com.ralbezo.util.Util;

import java.util.ArrayList;
import java.util.Vector;

public class InviteFriendManager implements Observer {

	private static final String LOG_TAG = InviteFriendManager.class
			.getCanonicalName();
	/**
	 * Contacts from the latest makeRequest; later steps read m_results[i] and m_names[i] against
	 * the contact at the same index.
	 */
	private Contact[] m_friends;
	private boolean multipleSending;
	/**
	 * Result codes from the reply's "s" array; changeErrorNumberInMessages later overwrites them
	 * in place with the ok/ko strings.
	 */
	private String[] m_results;
	private String[] m_names;
	private GenericActivity m_instance;

	public InviteFriendManager(GenericActivity instance) {
		m_instance = instance;
	}

	public void makeRequest(String number, int typeOfMessage) {
		makeRequest(number, typeOfMessage, "");
	}

	/**
	 * A bare number becomes a contact with an empty name, so display names come from the
	 * address-book lookup in prepareContactsNameArray.
	 */
	public void makeRequest(String number, int typeOfMessage, String sender) {		
		Vector<Contact> vectorContacts = new Vector<Contact>();
		vectorContacts.add(new Contact("", number));		
		makeRequest(vectorContacts, typeOfMessage, sender);
	}

	public void makeRequest(Vector<Contact> contacts, int typeOfMessage, String sender) {
		
		m_friends = toContactArray(contacts);
		// With one contact this is false, so a failure shows a single error dialog instead of the
		// result screen.
		multipleSending = m_friends.length > 1;
		
		BasePayloadObject inviteFriendsPayload = PacketsFactory
				.getPacketForInviteFriends(m_friends, typeOfMessage, sender);
		m_instance
				.showWaitingIcon(m_instance
						.getString(R.string.setup_tmp_password_resend_waiting));
		RequestManager m_requestManager = RequestManagerImpl
				.getRequestManager();
		m_requestManager.sendPayload(inviteFriendsPayload, this, false,
				false);
		
	}
		
	public void makeRequest(Vector<Contact> contacts, int typeOfMessage) {
		// Passes a null sender, while the single-number overload passes an empty string.
		makeRequest(contacts, typeOfMessage, null);
	}

	@Override
	public void responseReceived(ServerResponse sr, String command) {
		int responseCode = sr.getResponseCode();
		hideWaitingIcon();
		// 20 is the success code, the same value isNotError tests for each entry.
		switch (responseCode) {
		case 20:
			showOkDialog();
			break;
		default:
			manageNumbersInResponse(sr);
			// The order matters: buildContactsArrayListWithErrorAndReturnIt reads m_names, so
			// names must be built first, and changeErrorNumberInMessages must run last because
			// after it m_results holds ok/ko strings that isNotError no longer matches.
			if(this.needToShowMultipleSendResult()){
				prepareContactsNameArray();
				buildContactsArrayListWithErrorAndReturnIt();
				changeErrorNumberInMessages();
				showSendResultActivity();
			} else{
				// Only the first code is shown, which fits the single-contact case this branch
				// handles.
				m_instance.m_errorMessage = ServerResponse.getErrorStringFromCode(Integer.valueOf(m_results[0]), null);
				m_instance.showDialogError();
			}
			break;
		}

	}

	/**
	 * Passes the contacts whose code is not 20 back to the InviteFriendViaSms host; for results
	 * ["20", "31"] only the second contact is sent. The cast holds because
	 * needToShowMultipleSendResult checked the host type.
	 */
	private void buildContactsArrayListWithErrorAndReturnIt() {
		
		ArrayList< Contact > contacts = new ArrayList<Contact>();
		for(int i = 0; i < this.m_results.length; i++){
			if(!this.isNotError(m_results[i])){
				Contact c = new Contact();
				c.name = m_names[i];
				c.number = this.m_friends[i].number;
				contacts.add(c);
			}
		}
		((InviteFriendViaSms) this.m_instance).updateContacts(contacts);
	}

	private void showOkDialog() {
		m_instance.m_dialogMessage = m_instance.getString(R.string.invite_sent);
		// Only an InviteFriendViaSms host closes when the dialog is dismissed.
		boolean finishActivityOnCancel = m_instance instanceof InviteFriendViaSms;
		m_instance.showGenericMessageDialog(finishActivityOnCancel);
	}

	private void hideWaitingIcon() {
		if(m_instance instanceof InviteFriendViaSms){
			((InviteFriendViaSms) m_instance).hideWaitingIcon();
		}
		else
		m_instance.hideWaitingIcon();
		
	}

	private void showSendResultActivity() {
		// Names and the ok/ko strings travel as two parallel arrays, one entry per contact.
		Intent intent = new Intent(m_instance, SendResultActivity.class);
		intent.putExtra("text", (String)null);
		intent.putExtra("isSendInvitesResult", 1);
		intent.putExtra("names", m_names);
		intent.putExtra("results", m_results);
		intent.putExtra("oneErrorAtLeast", true);
		m_instance.startActivity(intent);

	}

	private void manageNumbersInResponse(ServerResponse sr) {
		Object result = sr.getComplexVar().get("s");
		m_results = ((Array)result).getValues();		
	}
	
	private void changeErrorNumberInMessages(){
		for (int i = 0; i < m_results.length; i++){
			if(isNotError(m_results[i])){
				m_results[i] = m_instance.getString(R.string.ok);
			} else {
				m_results[i] = m_instance.getString(R.string.ko);
			}
		}
		
	}

	/**
	 * Compares the raw code string with "20"; any other text, including the ok/ko strings, counts
	 * as an error.
	 */
	private boolean isNotError(String result) {
		return result.equals(String.valueOf(20));
	}

	private void prepareContactsNameArray() {
		m_names = new String[m_friends.length];
		for(int i = 0; i < m_names.length; i++){
			// The number is looked up without the default prefix, and that same stripped number is
			// shown when no contact name is found.
			String numberWithoutDefaultPrefix = Util.trunc0039FromItalianNumber(m_friends[i].number);
			String name = AddressBookUtility.getNameOfContact(m_instance,numberWithoutDefaultPrefix);
			if(name != null){
				m_names[i] = name;
			} else{
				m_names[i] =  numberWithoutDefaultPrefix;
			}
		}
	}

	public boolean needToShowMultipleSendResult() {
		// True only for an InviteFriendViaSms host that sent to more than one contact.
		return (m_instance instanceof InviteFriendViaSms) && multipleSending;
	}		
	
	private Contact[] toContactArray(Vector<Contact> contacts){
		Contact[] c = new Contact[contacts.size()];
		for(int i = 0; i < contacts.size(); i++){	
			c[i] = contacts.get(i);
		}
		return c;
	}

}
