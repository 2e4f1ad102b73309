package com.ralbezo.activities;

import android.content.DialogInterface;

class DialogSizeLimitClickListener implements DialogInterface.OnClickListener {

    final ConversationActivity activity;

    DialogSizeLimitClickListener(ConversationActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int item) {
        // Items 0, 1 and 2 map to 50, 100 and 250; any other item leaves 0.
        int nextMax = 0;
        switch(item) {
        case 0:
            nextMax = 50;
            break;
        case 1:
            nextMax = 100;
            break;
        case 2:
            nextMax = 250;
            break;
        }
        activity.maxMessages = nextMax;
        // Reloads the messages with the new limit.
        activity.loadMessages(false);
    }
}
