/*
 * Tracks per-recipient message counters stored in RalbezoDatabase, each tied to an account, and
 * picks an account from them. getCountFor loads the recipient's counters into the entries field
 * and chooses among those that share the first entry's count. addCount first resets the counters
 * when the first one is not dated today, then records a new counter. Every public call reloads
 * entries, so the field only ever holds the latest lookup.
 */
package com.ralbezo.util;

import android.util.Log;

import com.ralbezo.model.RecipientCount;
import com.ralbezo.prefs.RalbezoDatabase;

import java.util.Date;
import java.util.Vector;

public class DailyCounter {
  private RecipientCount[]
    entries;
    
  private RalbezoDatabase
    store;
  
  public DailyCounter(RalbezoDatabase store) {
    this.store = store;
  }
  
  public long getCount(String phoneNumber) {
    return getCountFor(phoneNumber, true);
  }

  public long getCountFor(String phoneNumber, boolean normalize) {
    loadEntries(normalize ? Util.normalizeNumber(phoneNumber) : phoneNumber);

    // Returns -1 when the recipient has no counters; this guard also stops collectCurrentEntries
    // from reading entries[0] of an empty array.
    return entries.length == 0 ? -1 : getCurrentCount();
  }
  
  private void loadEntries(String phoneNumber) {
    entries = store.getCountersByRecipient(phoneNumber);
  }
  
  private long getCurrentCount() {
    Vector items = collectCurrentEntries();

    // With a single tied entry, entries[0] is the pick; with several, the most recently dated tied
    // entry wins.
    return items.size() == 1 ? entries[0].accountId : findMinimum(items);
  }
  
  /**
   * Keeps the entry with the latest date. Because the comparison is strict, the earlier of two
   * equal dates stays; for example, dates 5, 9, 9 select the first entry dated 9.
   */
  private long findMinimum(Vector atMinimalCount) {

    int ctr = 0,
        size = atMinimalCount.size();

    RecipientCount
      result = null,
      next;
    
    while(ctr < size) {
      next = (RecipientCount) atMinimalCount.elementAt(ctr);
      
      if(result == null || result.date < next.date)
        result = next;

        ctr++;
    }
    
    return result.accountId;
  }
  
  private Vector collectCurrentEntries() {
    Vector items = new Vector();
    
    items.add(entries[0]);
    
    // Treats the first entry's count as the lowest, so it relies on the store returning that count
    // first. Only the leading run of equal counts is collected; for example, counts 2, 2, 3
    // collect the first two.
    final int minCount = entries[0].count;
    
    int ctr = 1;
    
    while(ctr < entries.length && entries[ctr].count == minCount) {
      items.add(entries[ctr]);
      
      ctr++;
    }
    
    return items;
  }

  public void addCount(String phoneNumber, long accountId) {
    String normalizedNumber = Util.normalizeNumber(phoneNumber);
    
    if(isResetNeeded(normalizedNumber))
      resetEntries(phoneNumber);
    
    store.recordMessageCount(new RecipientCount(normalizedNumber, accountId, new Date().getTime()));
  }

  private boolean isResetNeeded(String phoneNumber) {
    loadEntries(phoneNumber);
    
    Log.d("dailyResetNeeded", phoneNumber);

    // Only the first entry's date is checked, and an empty list never needs a reset.
    return entries.length > 0 && !Util.isToday(entries[0].date);
  }
  
  private void resetEntries(String phoneNumber) {
    // getCount normalizes the number and reloads entries, so the loop below walks that fresh list.
    // The selected account's counter is kept and restarted at count 1 with the current time; all
    // other counters are deleted.
    long selectedId = getCount(phoneNumber);
    
    for(RecipientCount current : entries) {
      if(current.accountId != selectedId)
        store.deleteCounter(current.dbId);
      else {
        current.date = new Date().getTime();
        current.count = 1;
        store.updateCounter(current);
      }
    }
  }
}
