package com.ralbezo.activities;

import android.content.Intent;

import com.ralbezo.R;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.Payload;
import com.ralbezo.net.RequestSender;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.form.FormData;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.model.NameNumber;
import com.ralbezo.util.ContactsHelper;
import com.ralbezo.util.Util;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Classe deputata all'invio degli sms di invito.
 */
public class InviteFriendsSmsSender implements ResponseListener {
	private static final String TAG = InviteFriendsSmsSender.class.getCanonicalName();
	
	private GenericActivity activity;
	private NameNumber[] recipients;
	private String[] results;
	private String[] names;
	private boolean multipleRecipients;

	public InviteFriendsSmsSender(GenericActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Invita l'oggetto passato
	 * @param recipient	Numero di telefono a cui inviare l'invito.
	 * @param type		Tipo di invito.
	 */
	public void sendInvites(String recipient, int type) {
		// Passes an empty text, while the Vector overload without text passes null.
		sendInvitesWithText(recipient, type, "");
	}	
	
	/**
	 * Invita l'oggetto passato
	 * @param recipient	Numero di telefono a cui inviare l'invito.
	 * @param type		Tipo di invito.
	 * @param text		Testo da inserire nel messaggio da inviare
	 */
	public void sendInvitesWithText(String recipient, int type, String text) {
		Vector<NameNumber> recipients = new Vector<NameNumber>();
		// A single recipient gets an empty name. Names are looked up only for multi-recipient
		// results.
		recipients.add(new NameNumber("", recipient));
		sendToRecipients(recipients, type, text);
	}	
	
	/**
	 * Invita tutti gli oggetti del Vector passato
	 * @param v			Destinatari a cui inviare l'invito.
	 * @param type		Tipo di invito.
	 * @param text		Testo da inserire nel messaggio da inviare
	 */
	public void sendToRecipients(Vector v, int type, String text) {
		this.recipients = toRecipientArray(v);
		// Multi-recipient handling also requires the activity to be an InviteFriendViaSms; see
		// isMultiRecipient.
		multipleRecipients = recipients.length > 1;
		Payload payload = PacketFactory.createNamedNumbersPacket(recipients,type,text);
		activity.showProgress(activity.getString(R.string.setup_tmp_password_resend_waiting));
        RequestSender.getInstance().send(payload, this, false, false);
	}
	
	/**
	 * Invita tutti gli oggetti del Vector passato
	 * @param v			Destinatari a cui inviare l'invito.
	 * @param type		Tipo di invito.
	 */
	public void sendToRecipients(Vector v, int type) {
		sendToRecipients(v, type,null);
	}

	@Override
	public void onResponse(ServerResponse response, String encodedPayload) {
		int code = response.getCode();
		hideProgress();
		switch (code) {
		// Code 20 shows the sent message. Any other code is read per recipient from the s form.
		case 20:
			showInviteSentMessage();
			break;
		default:
			// Eseguo il parsing della risposta
			storeResults(response);
			if(isMultiRecipient()){
				//se ho più di un oggetto recuperare anche i nomi 
				resolveContactNames();
				// Names must be resolved first, because notifyInvitedNumbers reads names[i].
				notifyInvitedNumbers();
				// The labels overwrite the raw codes, so this must follow notifyInvitedNumbers,
				// which tests those codes.
				setResultLabels();
				startResultActivity();
			}else{
				// With one recipient, the first per-recipient code selects the error text. valueOf
				// throws if that code is not numeric.
				activity.errorMessage=ServerResponse.getErrorMessage(Integer.valueOf(results[0]), null);
				activity.showErrorDialog();
			}
			break;
		}
	}

	private void notifyInvitedNumbers() {
		ArrayList<NameNumber> failedNumbers = new ArrayList<NameNumber>();
		// results and recipients are read by the same index, so there must be one value per
		// recipient.
		for(int i=0;i<results.length;i++){
			if(!isOkResult(results[i])){
				NameNumber nameNumber = new NameNumber();
				nameNumber.name = names[i];
				nameNumber.number = recipients[i].number;
				failedNumbers.add(nameNumber);
			} 
		}
		((InviteFriendViaSms)activity).postContacts(failedNumbers);
	}

	private void showInviteSentMessage() {
		activity.infoMessage= activity.getString(R.string.invite_sent);
		boolean showInsertPreviousCode = activity instanceof InviteFriendViaSms;
		activity.showResultDialog(showInsertPreviousCode);
	}

	private void hideProgress() {
		if(activity instanceof InviteFriendViaSms){
			((InviteFriendViaSms)activity).dismissProgress();
	    } else{
	    	activity.dismissProgress();	
	    }
	}

	private void startResultActivity() {
		Intent myIntent = new Intent(activity, SendResultActivity.class);
    	myIntent.putExtra("text", (String)null);
		myIntent.putExtra("isSendInvitesResult", 1);
        myIntent.putExtra("names", names);
        myIntent.putExtra("results", results);
        myIntent.putExtra("oneErrorAtLeast", true);
        activity.startActivity(myIntent);
	}

	/**
	 * Memorizza i risultati
	 * @param response	Response
	 */
	private void storeResults(ServerResponse response) {
    	FormData formData=(FormData)response.getObjects().get("s");
    	results=formData.getValues();
	}
	
	private void setResultLabels(){
		for(int i=0;i < results.length; i++){
			if(isOkResult(results[i])){
				results[i] = activity.getString(R.string.ok);
			}else{
				results[i] = activity.getString(R.string.ko);
			}
		}
	}

	private boolean isOkResult(String result) {
		// Only the exact string "20" counts as success; e.g. "020" is a failure. A null result
		// throws.
		return result.equals(String.valueOf(20));
	}
	
	private void resolveContactNames() {
		names = new String[recipients.length];
		for(int i=0;i<names.length;i++){
			// The contact lookup uses the normalized number and falls back to that number when no
			// contact matches.
			String number = Util.normalizeNumber(recipients[i].number);
			String name = ContactsHelper.getContactName(activity,number);
			if(name!=null)
				names[i] = name;
			else {
				names[i] = number;
			}
		}
	}

	/*
	 * Converte il Vector di destinatari in un array.
	 */
	private NameNumber[] toRecipientArray(Vector v) {
		// Every element must be a NameNumber, or the cast throws ClassCastException.
		NameNumber[] recipients2 = new NameNumber[v.size()];
		for(int i = 0; i < v.size();i++){
			recipients2[i] = ((NameNumber) v.get(i));
		}
		return recipients2;
	}

	public boolean isMultiRecipient(){
		return activity instanceof InviteFriendViaSms && this.multipleRecipients;
	}

}
