/*
 * Gives the AdWhirl listener an empty generic callback, so the event reaches this object and is
 * dropped.
 */
package com.ralbezo.activities;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlListener;

class AdWhirlCallbackListener implements AdWhirlListener {

    final ConversationActivity activity;
    private final AdWhirlLayout layout;

    AdWhirlCallbackListener(ConversationActivity activity, AdWhirlLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    public void adWhirlGeneric() {
    }

}
