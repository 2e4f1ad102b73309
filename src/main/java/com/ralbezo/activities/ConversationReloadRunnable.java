package com.ralbezo.activities;

import com.ralbezo.broadcastrcv.ConversationEventReceiver;

class ConversationReloadRunnable implements Runnable {

    final ConversationActivity activity;

    ConversationReloadRunnable(ConversationActivity activity) {
        this.activity = activity;
    }

    public void run() {

        try {
            // Blocks for 5000 ms, so this must run off the UI thread.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            // ignore
        }
        // An interrupt only shortens the wait; the event is still handled.
        new ConversationEventReceiver().notifyInBackground(activity, activity.conversation, activity.notification);
    }
}
