/*
 * When run, fetches up to limit messages of the conversation's phone SMS thread through the phone
 * SMS API bound to the owner's context.
 */
package com.ralbezo.util;

import com.ralbezo.manager.PhoneSmsApiFactory;
import com.ralbezo.contacts.messages.Conversation;

import java.util.ArrayList;
import java.util.concurrent.Callable;

class FilteredContactsCallable implements Callable {
    final ContactManager owner;
    private final Conversation item;
    private final int limit;

    FilteredContactsCallable(ContactManager owner, Conversation item, int limit) {
        this.owner = owner;
        this.item = item;
        this.limit = limit;
    }

    @Override
    public ArrayList call() {
        // phoneThreadId is cast to int for the API call, so only ids within int range pass through
        // unchanged.
        return PhoneSmsApiFactory.getInstance(owner.context).getMessages((int) item.phoneThreadId, limit);
    }
}
