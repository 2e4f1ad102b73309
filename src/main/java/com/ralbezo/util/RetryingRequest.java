/*
 * Polls the server with a state packet up to three times, waiting 15 seconds before each send, and
 * hands the answers to a RequestCallback. While looping, run holds this object's monitor. After
 * each send it waits on a separate lock until onResponse sets answered, so sends never overlap.
 * Any code other than 57 stops the polling.
 */
package com.ralbezo.util;

import com.ralbezo.callback.RequestCallback;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.Payload;
import com.ralbezo.net.RequestListener;
import com.ralbezo.net.RequestSender;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.prefs.PreferenceStore;

public class RetryingRequest implements ResponseListener, Runnable  { 
	@SuppressWarnings("unused")
	private static final String TAG = RetryingRequest.class.getCanonicalName();
	private RequestListener client = null;
	
	private boolean running = true, allowFallback = false;
	private int attempts = 0;
	
	private String query = null;
	private Object lock = new Object();
	private boolean answered = false;
	private RequestCallback handler = null;
	private static final int INTERVAL = 15000;
	
	public RetryingRequest(RequestCallback handler, String query, boolean enableFallback) {
		this.handler = handler;
		this.query = query;
		allowFallback = enableFallback;
	}
	
	@Override
	public synchronized void run() {
		while(attempts < 3 && running) {
			try {
				wait(INTERVAL); // 15sec
			} catch (InterruptedException ex) { ex.printStackTrace(); }
			
			// The second argument is the inverse of allowFallback.
			Payload requestPacket = PacketFactory.createStatePacket( PreferenceStore.getString(AppContext.getContext(), "us", ""), !allowFallback, query);
		
			if(client == null)
				client = RequestSender.getClient();
			
			client.send(requestPacket, this, false, false);

			// wait until onResponse has handled the answer
			synchronized (lock) {
				try {
					while(!answered)
						lock.wait();
				} catch (InterruptedException ex) {
				}
				// Reset so the next round waits for its own answer.
				answered = false;
			}
			attempts++;
		}

	}	
	
	
	/**
	 * attempts is raised only after the answer is handled, so the third response sees 2. Example:
	 * three 57 answers keep polling twice; the third stops it and, with token "d", calls
	 * onCancelled.
	 */
	public boolean isFinished() { return attempts == 2;	}

	public void stop() {
		running = false;
	}
	
	@Override
	public void onResponse(ServerResponse serverResponse, String token) {
		int responseCode = serverResponse.getCode();
		serverResponse.storeGmValue();
		
		// only code 57 keeps the polling going
		if(responseCode != 57 || isFinished())
			stop();
		
		// Other tokens skip the callback but still release run.
		if(!token.equals("d")) {
			synchronized (lock) {
				answered = true;
				lock.notifyAll();
			}
			return;
		}
		
		switch(responseCode) {
			case 20: handler.onResult(serverResponse); break;
			case 61:handler.onComplete(); break;
			case 57: if(isFinished()) handler.onCancelled(); break;
			default: handler.onFailure(serverResponse.getErrorMessage((String[]) null)); break;		
		}
		
		synchronized (lock) {
			answered = true;
			lock.notifyAll();
		}
	}

	
}
