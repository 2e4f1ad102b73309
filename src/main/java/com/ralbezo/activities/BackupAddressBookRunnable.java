/*
 * Prepares an address book backup off the UI thread: loads contacts, removes duplicates, converts
 * them to entries for the current backupMode and builds the request packet, then posts message 2
 * so BackupAddressBookHandler sends the request on its thread.
 */
package com.ralbezo.activities;

import android.os.Message;

import com.ralbezo.model.Contact2;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.util.ContactsHelper;

import java.util.LinkedHashSet;
import java.util.Vector;

class BackupAddressBookRunnable implements Runnable
{

  BackupAddressBookRunnable(BackupAddressBookActivity backupaddressbookactivity)
  {
    activity = backupaddressbookactivity;
  }

  public void run()
  {
    activity.contacts = ContactsHelper.getContacts(activity, false);
    // drop duplicates while keeping the order
    activity.contacts = new Vector(new LinkedHashSet(activity.contacts));
    activity.contactEntries = Contact2.vectorToArray(activity.contacts, activity.backupMode);
    // When no entries come back the packet is not rebuilt, so requestParams keeps whatever it held
    // before, yet message 2 is still posted.
    if(activity.contactEntries != null)
      activity.requestParams = PacketFactory.createContactsPacket(activity.contactEntries, activity.backupMode);
    Message message = activity.handler5.obtainMessage(2);
    activity.handler5.sendMessage(message);
  }

  final BackupAddressBookActivity activity;
}
