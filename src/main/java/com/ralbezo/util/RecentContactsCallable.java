/*
 * When run, returns the conversations stored in the owner's database.
 */
package com.ralbezo.util;

import java.util.ArrayList;
import java.util.concurrent.Callable;

class RecentContactsCallable implements Callable {
    final ContactManager owner;

    RecentContactsCallable(ContactManager owner) {
        this.owner = owner;
    }

    @Override
    public ArrayList call() {
        return owner.database.getConversations();
    }
}
