/*
 * When run, loads up to limit stored messages for one conversation from the owner's database.
 */
package com.ralbezo.util;

import com.ralbezo.contacts.messages.Conversation;

import java.util.ArrayList;
import java.util.concurrent.Callable;

class EntryListCallable implements Callable {
    final ContactManager owner;
    private final Conversation item;
    private final int limit;

    EntryListCallable(ContactManager owner, Conversation item, int limit) {
        this.owner = owner;
        this.item = item;
        this.limit = limit;
    }

    @Override
    public ArrayList call() {
        // Picks the lookup key in this order: a nonzero recipientPhone first, then a non-empty
        // lastMessageUsername, and otherwise lastMessagePersSender.
        return item.recipientPhone != 0 ? owner.database.getMessagesByPhone(item.recipientPhone, limit) :
                (!Util.isEmpty(item.lastMessageUsername) ? owner.database.getMessagesByUsername(item.lastMessageUsername, limit) :
                        owner.database.getMessagesByPersSender(item.lastMessagePersSender, limit));
    }
}
