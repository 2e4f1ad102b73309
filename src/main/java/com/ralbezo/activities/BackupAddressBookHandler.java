/*
 * Acts on messages posted to BackupAddressBookActivity's handler: what 1 shows the contacts and
 * broadcasts that the backup ran, 2 sends the backup request, 3 hides the activity window, other
 * codes are ignored.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class BackupAddressBookHandler extends Handler
{

  BackupAddressBookHandler(BackupAddressBookActivity backupaddressbookactivity)
  {
    activity = backupaddressbookactivity;
  }

  public void handleMessage(Message message)
  {
    switch(message.what)
    {
      case 1:
        activity.showContacts();
        // Receivers registered for this action learn that the address book backup has finished.
        Intent intent = new Intent("com.ralbezo.BACKUP_AB_EXECUTED");
        activity.sendBroadcast(intent);
        break;
      case 2:
        activity.sendBackupRequest();
        break;
      case 3:
        activity.setVisible(false);
        break;
      default:
        break;
    }
  }

  final BackupAddressBookActivity activity;
}
