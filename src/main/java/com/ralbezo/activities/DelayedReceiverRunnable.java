package com.ralbezo.activities;

import com.ralbezo.broadcastrcv.ConversationEventReceiver;

class DelayedReceiverRunnable implements Runnable {

    final ConversationActivity activity;

    DelayedReceiverRunnable(ConversationActivity activity) {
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
        new ConversationEventReceiver().handleEvent(activity, activity.conversation);
    }
}
