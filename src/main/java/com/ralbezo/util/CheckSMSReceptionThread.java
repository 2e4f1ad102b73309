package com.ralbezo.util;

import com.ralbezo.connection.BasePayloadObject;
import com.ralbezo.connection.PacketsFactory;
import com.ralbezo.connection.RequestManager;
import com.ralbezo.connection.RequestManagerImpl;
import com.ralbezo.connection.ServerResponse;
import com.ralbezo.db.RalbezoPreferences;
import com.ralbezo.interfaces.CheckSMSResultListener;
import com.ralbezo.interfaces.Observer;

/**
 * This thread is responsible to check if the SMS is correctly received by the server.
 * 
 */
public class CheckSMSReceptionThread implements Runnable, Observer{

	private static final String LOG_TAG = CheckSMSReceptionThread.class.getCanonicalName();
	
	private RequestManager m_requestManager = null;
	
	private boolean m_continue = true;
	
	private int m_attempts = 0;
	
	private CheckSMSResultListener m_checkSMSListener = null;
	
	private boolean m_newUserSubscribing = false;
	
	private Object m_waitObject = new Object();
	
	private boolean m_responseArrived = false;
	
	private String m_password;
	
	/**
	 * Class constructor.
	 * <li>
	 * It used when a new user subscribe the service and the verification code is sent correctly.
	 * </li>
	 * 
	 * @param checkSMSListener is a listener object which should implement all method of CheckSMSResultListener interface
	 * @param pwd is the password of the user
	 */
	public CheckSMSReceptionThread(CheckSMSResultListener checkSMSListener, String pwd, boolean newUserSubscirbing){
		m_checkSMSListener = checkSMSListener;
		m_password = pwd;
		m_newUserSubscribing = newUserSubscirbing;
	}
	
	@Override
	public synchronized void run() {

		while(m_attempts < 3 && m_continue){
			try {
				// Each check waits 15 seconds before asking the server. Nothing in this class
				// notifies this monitor, so the wait normally runs to its timeout; an interruption
				// is only printed and the loop goes on.
				wait(15000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			// The username comes from the "us" preference; an empty string is sent when it is
			// unset.
			String username = RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), "us", "");
		
			BasePayloadObject payload = PacketsFactory.getPacketForCheckSms(username, m_password, !m_newUserSubscribing);

			/// send a checkSMS request
			if(m_requestManager == null)
				m_requestManager = RequestManagerImpl.getRequestManager();
			
			synchronized (m_waitObject) {
				m_responseArrived = false;
			}
			m_requestManager.sendPayload(payload, this, false, false);

			synchronized (m_waitObject) {
				try {
					// Blocks until responseReceived notifies, so only one check request is
					// outstanding at a time.
					while (!m_responseArrived)
						m_waitObject.wait();
				} catch (InterruptedException e){
					
				}
			}
			m_attempts++;
		}
	}
	
	/**
	 * m_attempts is increased only after a response arrives. It is therefore 0, 1 and 2 during the
	 * first, second and third responses, and this is true only while handling the third one.
	 */
	public boolean areAttemptsFinished(){
		return m_attempts == 2;
	}
	
	public void stop(){
		m_continue = false;
	}
	
	@Override
	public void responseReceived(ServerResponse serverResponse, String command) {
		
		int responseCode = serverResponse.getResponseCode();

		serverResponse.checkForGiftMessageAlert();
		
		// 57: SMS not received yet
		if(responseCode != 57 || areAttemptsFinished())
			stop();
			
		if (command.equals("d")) {
			switch (responseCode) {
			case 20:
				// Check correct SMS reception
				m_checkSMSListener.smsReceivedCorrectly(serverResponse);
				break;
				
			case 57:
				if (areAttemptsFinished())
					m_checkSMSListener.smsNotReceived();
				break;
				
			case 61:
				m_checkSMSListener.numberAlreadyAssociated();
				break;

			default:
				m_checkSMSListener.genericErrorResponse(serverResponse.getErrorMessage(null));
				break;
			}
		}
		
		// The notify is sent for every command, not only "d", so that run() never stays blocked on
		// m_waitObject.
		synchronized(m_waitObject) {
			m_responseArrived = true;
			m_waitObject.notifyAll();
		}
	}
}
