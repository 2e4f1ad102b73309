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
        // Image attachments are added before the message is sent by its database id with the
        // current service's id.
        this.item.addImageAttachments();
        PhoneSmsApiFactory.getInstance(this.activity.activity).send(this.item.dbId, this.activity.activity.currentService.serviceId);        
    }
}
