/*
 * Android background service that fetches or accepts received messages and reports them by
 * broadcast. Type 4 starts carry a raw server line from ConnectionThread and are parsed at once in
 * onStart. Other starts run this object on TaskExecutor, which sends a poll or a timed download
 * request through RequestSender, with replies arriving in onResponse. processResponse turns
 * message entries into RalbezoMessage objects and contact changes, and broadcastResult sends them
 * with the com.ralbezo.receiveSMSCompleted action. Counts and contact lists build up across
 * responses for the life of the instance.
 */
package com.ralbezo.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;

import com.ralbezo.R;
import com.ralbezo.broadcastrcv.ReceivedSMSBroadcastReceiver;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.error.RalbezoException;
import com.ralbezo.model.Contact;
import com.ralbezo.contacts.messages.RalbezoMessage;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.Payload;
import com.ralbezo.net.RequestListener;
import com.ralbezo.net.RequestSender;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.form.Attributes;
import com.ralbezo.form.FormData;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.util.Util;
import com.ralbezo.util.concurrency.TaskExecutor;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * This service is responsible for receiving ralbezo messages in background.
 */
public class RalbezoSMSReceiver extends Service implements ResponseListener, Runnable {

	public static final String TAG = RalbezoSMSReceiver.class.getCanonicalName();

	/**
	 * Caller-supplied request kind, echoed in every broadcast; 4 marks messages forwarded from the
	 * continuous connection and also picks the delivery-date source in processMessages.
	 */
	private int type = -1;

	private RequestListener requestSender;
	private String lastMessageId;
	private ReceivedSMSBroadcastReceiver receiver;
	
	/**
	 * Ralbezo contacts passed in by the caller
	 */
	private List ralbezoContacts;

	private boolean startupDownload = false;
	private boolean polling = false;
	
	/**
	 * Measured only for starts that are neither polling nor type 4; otherwise the download packet
	 * gets -1.
	 */
	private int screenWidth = -1;
	/**
	 * Total messages over all responses this instance processed; it is never reset between
	 * requests.
	 */
	private int messageCount = 0;
	
	// Contacts found in the received messages, to be added or updated
	private Vector contactsToAdd;
	private Vector contactsToUpdate;
	
	/**
	 * Replaced on every storeMessages call, so it holds only the latest batch.
	 */
	private Vector receivedSms;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		Bundle extras = null;
		try {
			// A null intent is caught here and the start is dropped.
			extras = intent.getExtras();
		}
		catch(NullPointerException e){
			Log.e(TAG, "Unable to start RalbezoSMSReceiver. NullPointerException");
			return;
		}
		type = extras.getInt("type");
		ralbezoContacts = (List) extras.get("ralbezoContacts");
		// Starts other than type 4 run on TaskExecutor, off the thread that delivers onStart. Type
		// 4 already carries its data and is processed right here.
		if (type != 4){
			startupDownload = extras.getBoolean("isStartupDownload");
			polling = extras.getBoolean("isPolling");
			if (polling){
				TaskExecutor.getInstance().execute(this);
			} else {
				// set screen width
				WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
				android.view.Display display = windowManager.getDefaultDisplay();
				screenWidth = display.getWidth();
				TaskExecutor.getInstance().execute(this);
			}
		} else {
			String serverResponse = extras.getString("serverResponse");
			ServerResponse response = new ServerResponse();
			response.parse(serverResponse);
			try {
				processResponse(response);
			} catch (Exception e) {
				Log.e(TAG, "Errore managing stream from continue connection", e);
			}
		}
	}
	
	@Override
	public void run(){
		// A plain download sends the last sync time; polling and startup downloads first ask
		// whether messages are waiting.
		if (!polling && !startupDownload){
			sendDownloadRequest();
		} else {
			sendPollRequest();
		}
	}
	
	private void sendPollRequest(){
		Payload p = PacketFactory.createSessionPacket(polling);
		if (requestSender == null) requestSender = RequestSender.getInstance();
		requestSender.sendWithFlag(p, this, false, false, polling);		
	}
	
	private void sendDownloadRequest(){
		// get last sync time
		long dateMills = PreferenceStore.getLong(this, "lm", 0L);
		// build download request packet
		Payload p = PacketFactory.createTimedPacket(dateMills, polling, screenWidth);
		if (requestSender == null) requestSender = RequestSender.getInstance();
		requestSender.send(p, this, false, false);
	}

	@Override
	public void onResponse(ServerResponse response, String action) {
		try{
			if (action.equals("ap")){
				// polling
				switch(response.getCode()){
				case 20:
					String poll = (String) response.getParams().get("m");
					// data available(param='m')
					if (!Util.isEmpty(poll) && Integer.parseInt(poll) > 0){
						sendDownloadRequest();
					}else{
						broadcastResult(0);
					}
					break;
				default:
					broadcastError(this.getString(R.string.err_downloading_skebbyin));
					Log.e(TAG, "Errore during action: " + action + ". Got: " + response.getCode());
				}
			}
			else if (action.equals("l")){
				switch(response.getCode()){
				case 20:
					processResponse(response);
					break;
				// Code 35 carries its own error text from the server; any other non-20 code gets
				// the generic download error.
				case 35:
					broadcastError(response.getErrorMessage(null));
					break;
				default:
					// get default error message
					broadcastError(this.getString(R.string.err_downloading_skebbyin));
					break;
				}
			}
		}
		catch(RalbezoException e){
			Log.e(TAG, "Error: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Stores the os offset preference if present and reads the entries of the m form object. It
	 * broadcasts 0 when none arrived and processes them otherwise. Afterwards it broadcasts 1
	 * whenever this instance has counted any messages, so an empty reply after earlier messages
	 * sends both 0 and 1.
	 */
	public void processResponse(ServerResponse response){
		Hashtable params = response.getParams();
		FormData data = (FormData) response.getObjects().get("m");
		Attributes[] messages = null;
		
		// read offset if any
		String os = (String) params.get("os");
		if (os != null) {
			PreferenceStore.putInt(this,	"os", Integer.parseInt(os));
		}
		
		boolean processMessages = false;
		if (data != null) {
			messages = data.getEntries();
		}
		if (messages != null && messages.length > 0){
			messageCount += messages.length;
			processMessages = true;
		}
		
		if (!processMessages){
			broadcastResult(0);
		}else{
			processMessages(processMessages, params, messages);
		}
		
		if (messageCount > 0){
			broadcastResult(1);
		}
	}
	
	private void processMessages(boolean processMessages,
			Hashtable params, Attributes[] messages) {

		if (processMessages) {
			
			boolean downloadHistory = PreferenceStore.getBoolean(this, "uh", false);
			// Messages of type 4 or 1 use ContinueConnectionService.lastUpdate, set when the
			// session started, unless the uh history preference is on. Every other case uses the
			// reply's t seconds, so 1200 becomes 1200000 ms before Util.toLocalTime.
			long deliveryDateMillis = -1;
			// types 4 (continue connection) and 1 take the time of the last
			// connection update, unless the history is being downloaded
			if ((type != 4 && type != 1) || downloadHistory){
				deliveryDateMillis = Util.toLocalTime(Long.parseLong((String) params.get("t")) * 1000);
			}else{
				deliveryDateMillis = ContinueConnectionService.lastUpdate;
			}
			storeMessages(messages, deliveryDateMillis);
			
			// o is kept as the last received message id and sent with the next broadcastResult.
			lastMessageId = (String) params.get("o");
		}
	}


	/**
	 * Parses each entry with its index, logging and skipping entries that fail. Each phone number
	 * is matched against the supplied contacts by List.indexOf, so matching depends on
	 * Contact.equals. Unknown numbers become new flagged contacts named after the sender. Known
	 * ones are flagged if needed or given a missing name, then queued for update. Returns true
	 * when at least one entry parsed.
	 */
	private boolean storeMessages(Attributes[] messages, long deliveryDate){
		
		// true once at least one message could be parsed
		boolean anyParsed = false;
		int n = messages.length;
		receivedSms = new Vector(n);
		
		for (int i = 0; i < n; i++){
			RalbezoMessage m = null;
			try{
				m = RalbezoMessage.parseMessage(messages[i], deliveryDate, i);
			}
			catch(Exception e){
				Log.e(TAG, "Error: " + e.getMessage(), e);
			}
			if (m != null){
				
				receivedSms.add(m);
				
				try{
					if (!Util.isEmpty(m.phoneNumber)){
						Contact c = new Contact(m.phoneNumber);
						
						// With no contact list supplied, every number counts as new.
						int idx = -1;
						if (ralbezoContacts != null){
							idx = ralbezoContacts.indexOf(c);
						}
						if (idx == -1){
							// new ralbezo contact
							c.isRalbezo = true;
							c.analyzed = true;
							c.name = m.username;
							if (contactsToAdd == null) contactsToAdd = new Vector();
							contactsToAdd.add(c);
						}else{
							// ralbezo contact
							Contact c2 = (Contact) ralbezoContacts.get(idx);
							if (!c2.isRalbezo){
								c2.isRalbezo = true;
								c2.analyzed = true;
							}
							else{
								if (Util.isEmpty(c2.name)){
									// need to (or can) update the name
									c2.name = m.username;
								}
							}
							if (contactsToUpdate == null) contactsToUpdate = new Vector();
							contactsToUpdate.add(c2);
						}
					}
				}
				catch(Exception e){
					Log.e(TAG, "Error: " + e.getMessage(), e);
				}
				anyParsed = true;
			}
		}
		
		return anyParsed;
	}
	
	private void broadcastError(String errorMessage){
		Intent intent = new Intent("com.ralbezo.receiveSMSCompleted");
		intent.putExtra("receiveSMSErrorMessage", errorMessage);
		intent.putExtra("receiveSMSType", type);
		// Result 2 signals an error; broadcastResult uses 0 for nothing new and 1 for messages.
		intent.putExtra("receiveSMSResult", 2);		
		sendBroadcast(intent);
	}

	public void broadcastResult(int result) {
		// The remember-me preference records that the receiver is registered. Registering before
		// sending lets the first broadcast reach ReceivedSMSBroadcastReceiver, and onDestroy
		// undoes both steps.
		if (!PreferenceStore.getRememberMe(getApplicationContext())) {
			// register the broadcast receiver
			IntentFilter filter = new IntentFilter("com.ralbezo.receiveSMSCompleted");
			receiver = ReceivedSMSBroadcastReceiver.getInstance();
			registerReceiver(receiver, filter);
			PreferenceStore.setRememberMe(getApplicationContext(), true);
		}
		// Send response to the listener activity
		Intent intent = new Intent("com.ralbezo.receiveSMSCompleted");
		intent.putExtra("receiveSMSResult", result);
		intent.putExtra("ralbezoContactsToAdd", contactsToAdd);
		intent.putExtra("ralbezoContactsToUpdate", contactsToUpdate);
		intent.putExtra("receiveSMSNumberOfMessage", messageCount);
		intent.putExtra("receiveSMSreceivedSMS", receivedSms);
		// add sms type to broadcast intent to identify the RalbezoService which came back
		intent.putExtra("receiveSMSType", type);
		intent.putExtra("lastRcvdMsgId", lastMessageId);
		sendBroadcast(intent);
		
		// if it is polling then stop the service here
		if (polling){
			// Polling starts end the service after reporting; other starts leave it running.
			stopSelf();
		}
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only an instance that registered the receiver clears the preference and unregisters it.
		if (receiver != null) {
			PreferenceStore.setRememberMe(this, false);
			unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
