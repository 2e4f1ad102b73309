package com.ralbezo.activities;

import com.ralbezo.contacts.messages.RalbezoMessage;
import com.ralbezo.manager.PhoneSmsApiFactory;

class DeliveryRunnable implements Runnable
{
    private final RalbezoMessage item;
    final ConversationDeleteMessageListener activity;
    
    DeliveryRunnable(final ConversationDeleteMessageListener activity, final RalbezoMessage item)
    {
        this.activity = activity;
        this.item = item;
    }
    
    public void run()
    {
        // The image files are removed before the phone message is deleted by its database id.
        this.item.addImageAttachments();
        PhoneSmsApiFactory.getInstance(this.activity.activity).deleteMessage(this.item.dbId, this.activity.activity.currentService.accountType);        
    }
}
