/*
 * When run, loads the phone's SMS conversations through the phone SMS API bound to the owner's
 * context.
 */
package com.ralbezo.util;

import com.ralbezo.manager.PhoneSmsApiFactory;

import java.util.ArrayList;
import java.util.concurrent.Callable;

class ProviderListCallable implements Callable {
    final ContactManager owner;

    ProviderListCallable(ContactManager owner) {
        this.owner = owner;
    }

    @Override
    public ArrayList call() {
        ArrayList response = null;
        // Any exception is swallowed and null is returned, so the caller must handle a null list.
        try {
            response = PhoneSmsApiFactory.getInstance(owner.context).getConversations();
        } catch (Exception e) {
        }
        return response;
    }
}
