/*
 * Inserts the chosen template text and raises that template's use count. The index which selects
 * from both the record list and the names array, so the two must be parallel.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

import com.ralbezo.contacts.messages.TextCountRecord;
import com.ralbezo.prefs.RalbezoDatabase;

import java.util.ArrayList;

class ServiceChoiceClickListener implements DialogInterface.OnClickListener {

    final SendMessageActivity activity;
    private final ArrayList list;
    private final String[] names;

    ServiceChoiceClickListener(SendMessageActivity activity, ArrayList list, String[] names) {
        this.activity = activity;
        this.list = list;
        this.names = names;
    }

    public void onClick(DialogInterface dialog, int which) {
        TextCountRecord textCount = (TextCountRecord) list.get(which);
        // The count rises by one and is stored before the text is inserted; for example, 3 becomes
        // 4.
        textCount.setCount(textCount.getCount() + 1);
        RalbezoDatabase db = RalbezoDatabase.getInstance(activity);
        db.updateMessageTemplate(textCount);
        activity.insertText(names[which]);
    }
}
