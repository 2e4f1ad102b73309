package com.ralbezo.util;

import android.util.Log;

import com.ralbezo.db.DBAdapter;
import com.ralbezo.structure.CounterMessage;

import java.util.Date;
import java.util.Vector;

public class LeastCostRouting {
	private DBAdapter m_dbAdapter;
	/**
	 * Holds the counters loaded by the most recent lookup. Each lookup overwrites it, and
	 * doDailyReset iterates the list left there by getLeastCostRoutingForRecipient.
	 */
	private CounterMessage[] m_counters;
	
	public LeastCostRouting(DBAdapter dbAdapter) {
		m_dbAdapter = dbAdapter;
	}
	
	public long getLeastCostRoutingForRecipient(String recipient) {
		return getLeastCostRoutingForRecipient(recipient, true);
	}

	public long getLeastCostRoutingForRecipient(String recipient, boolean changeNumber) {
		String recipientLoc = changeNumber ? Util.getPhoneNumberToSendMessage(recipient) : recipient;
		getCountersListForRecipient(recipientLoc);
		
		// -1 means no counter exists for this recipient.
		return (m_counters.length == 0 ? -1 : determinateAccountIdForLeastCostRouting());
	}
	
	private void getCountersListForRecipient(String recipient) {
		m_counters = m_dbAdapter.getCountersForRecipient(recipient);
	}
	
	private long determinateAccountIdForLeastCostRouting() {
		Vector<CounterMessage> accountIdWithTheSameCount;
		
		accountIdWithTheSameCount = determinateAccountIdWithTheSameCountAsFirst();
		
		// Only the leading counters whose count equals the first one's are candidates. For
		// example, with counts [5, 5, 3], the account with the later date among the two 5s wins,
		// and the 3 is never looked at.
		return (accountIdWithTheSameCount.size() == 1 ? m_counters[0].accountId : determinateAccountIdWithTheMajorPriority(accountIdWithTheSameCount));
	}

	
	private long determinateAccountIdWithTheMajorPriority(Vector<CounterMessage> accountWithTheSameCount) {
		int vectorLength = accountWithTheSameCount.size();
		CounterMessage mostRecentUsedAccount = null;
		CounterMessage actualCM;
		
		for(int k = 0; k < vectorLength; k++) {
			actualCM = accountWithTheSameCount.elementAt(k);
			if (mostRecentUsedAccount == null) 
				mostRecentUsedAccount = actualCM;
			else if (mostRecentUsedAccount.date < actualCM.date)
				mostRecentUsedAccount = actualCM;
		}
		
		return mostRecentUsedAccount.accountId;
	}
	
	
	private Vector<CounterMessage> determinateAccountIdWithTheSameCountAsFirst() {
		Vector<CounterMessage> vector = new Vector<CounterMessage>();
		vector.add(m_counters[0]);
		int firstCounter = m_counters[0].count;
		
		// Stops at the first count that differs, so it relies on counters with equal counts being
		// next to each other at the start of the array.
		for(int i = 1; i < m_counters.length && m_counters[i].count == firstCounter; i++) {
			vector.add(m_counters[i]);
		}
		
		return vector;
	}
	
	public void saveSentMessage(String recipient, long accountId){
		String recipientLoc = Util.getPhoneNumberToSendMessage(recipient);
		
		// check wheter a daily reset is needed
		if(dailyResetNeeded(recipientLoc)){
			doDailyReset(recipient);	
		}

		// update or insert the recipient inside the counter table
		m_dbAdapter.insertOrUpdateMessageCounter(new CounterMessage(recipientLoc, accountId, new Date().getTime()));
	}
	
	private boolean dailyResetNeeded(String recipient) {
		
		// get recipient's counters
		getCountersListForRecipient(recipient);
		
		Log.d("dailyResetNeeded", recipient);

		// if counters exist do we need to reset them?
		return m_counters.length > 0 && !Util.isToday(m_counters[0].date);
	}
	
	
	private void doDailyReset(String recipient)	{
		// get the id of the least cost account
		long accountId = getLeastCostRoutingForRecipient(recipient);
		
		// reset counters
		for(CounterMessage cntr : m_counters){
			
			// if this isn't the least cost account, it's counter is useless so it is deleted
			if (cntr.accountId != accountId)
				m_dbAdapter.deleteCounterById(cntr.id);
			
			// if this is the account with least cost, reset its counter
			else {
				// The kept counter restarts at 1 with today's date, while all other accounts'
				// counters were deleted above. After the reset, saveSentMessage still records the
				// current message.
				cntr.date = new Date().getTime();
				cntr.count = 1;
				m_dbAdapter.updateCounter(cntr);
			}
		}
	}	
	
}
