/*
 * Requests a verification code for changing the password and maps the server reply onto the
 * listener. sendVerificationCodeRequest builds the payload and passes it to the shared request
 * manager with this object as observer, and responseReceived later reports success, a limit case
 * or a generic error.
 */
package com.ralbezo.util;

import com.ralbezo.connection.BasePayloadObject;
import com.ralbezo.connection.PacketsFactory;
import com.ralbezo.connection.RequestManager;
import com.ralbezo.connection.RequestManagerImpl;
import com.ralbezo.connection.ServerResponse;
import com.ralbezo.interfaces.Observer;
import com.ralbezo.interfaces.VerificationCodeForChangePwdListener;

import java.util.Hashtable;

public class CodeForChangePasswordGetter implements Observer{

	private RequestManager m_requestManager;
	private VerificationCodeForChangePwdListener m_listener;
	
	public CodeForChangePasswordGetter(VerificationCodeForChangePwdListener verificationCodeForChangePwdListener){
		m_listener = verificationCodeForChangePwdListener;
	}
	
	public void sendVerificationCodeRequest(String phoneNumber){
		
		// The request manager is fetched on the first request and reused afterwards.
		if(m_requestManager == null)
			m_requestManager = RequestManagerImpl.getRequestManager();
		
		BasePayloadObject payload = PacketsFactory.getPacketToGetVerificationCodeToChangePwd(phoneNumber);
		
		m_requestManager.sendPayload(payload, this, false, false);
		
	}
	
	@Override
	public void responseReceived(ServerResponse serverResponse, String command) {
		int responseCode = serverResponse.getResponseCode();
		
		// Replies to any other command are ignored, so the listener hears nothing for them.
		if(command.equals("al")){
			switch (responseCode) {
			case 20:
				m_listener.codeOk();
				break;
			case 174:
				m_listener.limitReachedForUserNoEmail();
				break;
			// The with-email callback fires only when the reply carries a non-empty "m" entry; a
			// missing table or an empty value falls back to the no-email callback.
			case 175:
			{
				// the server may send back the e-mail address of the user
				Hashtable<String, String> hashtable = serverResponse.getSimpleVar();
				if(hashtable != null){
					String email = hashtable.get("m");
					if(!Util.isNullOrEmpty(email))
						m_listener.limitReachedForUserWithEmail(email);
					else
						m_listener.limitReachedForUserNoEmail();
				}else
					m_listener.limitReachedForUserNoEmail();
			}
				break;
			default:
				String message = serverResponse.getErrorMessage(null);
				m_listener.genericError(message);
				break;
			}
		}
		
	}

}
