/*
 * Sends one text over the SIM, split into parts, and tells a SIMSmsListener when every part is
 * confirmed sent or when a part fails. sendSMSFromSim resets the part counters, registers a
 * receiver for the sent broadcast and then hands the parts to SmsManager. deregisterReceiver
 * removes that receiver afterwards.
 */
package com.ralbezo.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.gsm.SmsManager;

import com.ralbezo.R;
import com.ralbezo.interfaces.SIMSmsListener;

import java.util.ArrayList;

public class SIMSmsSender
{
	private int m_phoneSmsTotalParts;
	private int m_phoneSmsSentParts;
	private SIMSmsListener m_smsListener;
	private Context m_context;
	private BroadcastReceiver m_smsSendBroadcastReceiver;
	
	private static final String LOG_TAG = SIMSmsSender.class.getCanonicalName();
	
	public SIMSmsSender(SIMSmsListener mSmsListener, Context mContext)
	{
		m_smsListener = mSmsListener;
		m_context = mContext;
	}
	
	public void sendSMSFromSim(String packet, String numberToSend)
	{
        String SENT = "SMS_SENT";
        
        // One PendingIntent with request code 0 is reused for every part, so each part reports
        // through the same SMS_SENT broadcast and parts are told apart only by counting.
        PendingIntent sentPI = PendingIntent.getBroadcast(m_context, 0,new Intent(SENT), 0);
         
        SmsManager sms = SmsManager.getDefault();
        
        ArrayList<String> msgParts = sms.divideMessage(packet);
        
        // These counters are fields so the receiver below can read and update them after this
        // method returns.
        m_phoneSmsTotalParts = msgParts.size();
        m_phoneSmsSentParts = 0;
        
        ArrayList<PendingIntent> intents = new ArrayList<PendingIntent>();
   
        for(int i=0;i<m_phoneSmsTotalParts;i++)
        	intents.add(sentPI);
        
 		// Each call creates a new receiver and overwrites the field, so deregisterReceiver removes
 		// only the latest one.
 		m_smsSendBroadcastReceiver = new BroadcastReceiver(){
         	@Override
             public void onReceive(Context arg0, Intent arg1) {
                 switch (getResultCode())
                 {
                     case Activity.RESULT_OK:
                     	
                     	m_phoneSmsSentParts++;
                     	// Example: a text split into 3 parts calls smsSent only on the third
                     	// RESULT_OK broadcast.
                     	if(m_phoneSmsSentParts == m_phoneSmsTotalParts)
                     		m_smsListener.smsSent();    	
                     	
                         break;

                     case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                     default:
                    	 // Every failed part reports separately, so two failed parts call smsError
                    	 // twice, and parts already counted as sent are not undone.
                    	 m_smsListener.smsError(m_context.getString(R.string.associate_new_number_ko));
                         break;
                 }
             }
         };
         
         // Registered before sending so that no result broadcast can arrive without a listener.
         m_context.registerReceiver(m_smsSendBroadcastReceiver, new IntentFilter(SENT));
        
         sms.sendMultipartTextMessage(numberToSend, null, msgParts, intents, null);  
	}
	
	public void deregisterReceiver()
	{
		try 
		{
			// The catch absorbs the IllegalArgumentException thrown for a receiver that is no
			// longer registered, so calling this twice does not crash.
			if(m_smsSendBroadcastReceiver!=null) m_context.unregisterReceiver(m_smsSendBroadcastReceiver);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
