/*
 * Static helpers over contact data. Listing, name lookup, display formatting and removal go
 * through a ContactsAccessor from ContactsAccessorFactory, while one number search queries the
 * platform's Contacts.Phones table directly. Listing and name lookup read the
 * "contacts_sort_order" preference, which defaults to 2, and pass it to the accessor.
 */
package com.ralbezo.util;

import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.Contacts;

import com.ralbezo.model.Recipient;
import com.ralbezo.util.contacts.ContactsAccessor;
import com.ralbezo.util.contacts.ContactsAccessorFactory;
import com.ralbezo.prefs.PreferenceStore;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ContactsHelper {
    private static final String TAG = ContactsHelper.class.getCanonicalName();
    /**
     * Created lazily by the first method that needs it, then shared by getContacts,
     * getSortedContacts, removeContact and getContactName. The remaining methods create a fresh
     * accessor on each call.
     */
    private static ContactsAccessor provider = null;

    public static Vector getContacts(Context context, boolean includePhoneFavorites) {
        if (provider == null) {
            provider = ContactsAccessorFactory.create();
        }
        int order = PreferenceStore.getInt(context, "contacts_sort_order", 2);

        return provider.getContacts(context, includePhoneFavorites, order);
    }

    /**
     * Same preference lookup as getContacts, but asks the accessor for contact numbers instead.
     */
    public static Vector getSortedContacts(Context context, boolean includePhoneFavorites) {
        if (provider == null) {
            provider = ContactsAccessorFactory.create();
        }
        int order = PreferenceStore.getInt(context, "contacts_sort_order", 2);

        return provider.getContactNumbers(context, includePhoneFavorites, order);
    }

    public static void removeContactById(Context context, String id, String singleNumber) throws OperationApplicationException, RemoteException {
        // Wraps the single number in a one-element array so it goes through the same accessor call
        // as removeContactsByIds.
        ContactsAccessorFactory.create().addContact(context, id, new String[]{singleNumber});
    }

    public static void removeContactsByIds(Context context, String id, String[] numbers) throws OperationApplicationException, RemoteException {
        ContactsAccessorFactory.create().addContact(context, id, numbers);
    }

    /**
     * Only recipients marked custom are passed on, each with its name as the id plus its number;
     * the others are skipped. An exception from the accessor stops the loop, and later items are
     * left unprocessed.
     */
    public static void removeContactsFromList(Context context, Vector items) throws OperationApplicationException, RemoteException {
        Iterator i = items.iterator();

        while (i.hasNext()) {
            Recipient item = (Recipient) i.next();
            if (item.isCustom()) {
                removeContactById(context, item.getName(), item.getNumber());
            }
        }
    }

    /**
     * Unlike removeContactsFromList, this removes by name through the shared accessor and declares
     * no checked exceptions.
     */
    public static void removeContactsFromArray(Context context, Recipient[] items) {
        for (Recipient item : items) {
            if (item.isCustom()) {
                removeContact(context, item.getName());
            }
        }
    }

    public static void removeContact(Context context, String name) {
        if (provider == null) {
            provider = ContactsAccessorFactory.create();
        }
        provider.deleteContact(context, name);
    }

    public static String getContactName(Context context, String number) {
        if (provider == null) {
            provider = ContactsAccessorFactory.create();
        }
        int order = PreferenceStore.getInt(context, "contacts_sort_order", 2);

        return provider.findNameByNumber(context, number, order);
    }

    /**
     * Each number is formatted with the "0039" argument and trimmed before lookup. The result has
     * one entry per input, in the same order: "name <number>" when a name is found and showNumber
     * is set, the bare name when showNumber is not set, or the formatted number when no name
     * matches.
     */
    public static String[] getContactDisplayNames(Context context, String[] miscNumbers, boolean showNumber) {
        Vector result = new Vector();
        for (String miscNumber : miscNumbers) {
            String number = Util.formatNumber(miscNumber, "0039").trim();
            String name = getContactName(context, number);
            if (name != null) {
                if (showNumber) {
                    result.add(String.format("%s <%s>", name, number));
                } else {
                    result.add(name);
                }
            } else {
                result.add(number);
            }
        }
        return Util.toStringArray(result);
    }

    public static String findPhoneNumber(Context context, String number) {
        String toReturn = null;
        number = Util.stripPrefix(number);

        // suffix match on the stored number, passed as a bound argument
        Cursor phoneCursor = context.getContentResolver().query(Contacts.Phones.CONTENT_URI, new String[]{Contacts.Phones.NUMBER},
                Contacts.Phones.NUMBER + " LIKE ?", new String[]{"%" + number}, null);
        // A number is returned only when exactly one row matches; no match, or several ambiguous
        // matches, gives null.
        if (phoneCursor != null && phoneCursor.getCount() == 1) {
            phoneCursor.moveToFirst();
            toReturn = phoneCursor.getString(0);
        }
        // The cursor is closed on every path that obtained one, including the ambiguous case.
        if (phoneCursor != null) {
            phoneCursor.close();
        }

        return toReturn;
    }

    public static List getContactList(Context context) {
        return ContactsAccessorFactory.create().getBuzzNumbers(context);
    }
}
