/*
 * Keeps one shared cache of contact lookups by phone number. Repeated lookups of the same number
 * therefore query the contacts accessor only once, until clear is called.
 */
package com.ralbezo.util;

import android.content.Context;

import com.ralbezo.util.contacts.ContactInfo;
import com.ralbezo.util.contacts.ContactsAccessorFactory;

import java.util.HashMap;

public class ContactCache {
    private static ContactCache instance;
    private Context context;
    private HashMap cache;

    private ContactCache(Context context) {
        this.context = context;
        cache = new HashMap();
    }

    /**
     * The context from the first call is kept; later calls return the same instance and ignore
     * their argument.
     */
    public static ContactCache getInstance(Context context) {
        if (instance == null) {
            instance = new ContactCache(context);
        }

        return instance;
    }

    public ContactInfo getContact(String phoneNumber) {
        ContactInfo contact;

        // Checking containsKey rather than testing for null means a null lookup result is cached
        // as well.
        if (cache.containsKey(phoneNumber)) {
            contact = (ContactInfo) cache.get(phoneNumber);
        } else {
            contact = ContactsAccessorFactory.create().getContactInfo(context, phoneNumber);
            cache.put(phoneNumber, contact);
        }

        return contact;
    }

    public void clear() {
        cache.clear();
    }
}
