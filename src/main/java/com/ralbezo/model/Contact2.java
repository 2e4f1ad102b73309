/*
 * Contact payload holding names and a growing list of phone numbers. getParameters always sends
 * the first phone number cleaned. It adds non-empty names only when the contact was marked for
 * server saving, and only vectorToArray sets that mark. Equality compares the first numbers in
 * comparable form, so entries with different names but the same number are equal.
 */
package com.ralbezo.model;

import com.ralbezo.net.Payload;
import com.ralbezo.util.Util;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

public class Contact2 extends Payload {

    private String name = null;
    private String lastName = null;
    private String[] phoneNumbers = null;

    /**
     * Set only by vectorToArray; it decides whether the names go into the parameters.
     */
    private boolean willBeSavedOnServer = false;

    private int numberType;

    public Contact2(String name, String lastName, int numberType) {
        super();
        this.name = name;
        this.lastName = lastName;
        this.numberType = numberType;
    }

    public Contact2(String name, String lastName) {
        this(name, lastName, 0);
    }

    public String getFullName() {
        return Util.isEmpty(lastName) ? name : (Util.isEmpty(name) ? lastName : name + " " + lastName);
    }

    public String getName() {
        return name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Requires at least one added number; until then the array is null and this throws.
     */
    public String getPhoneNumber() {
        return phoneNumbers[0];
    }

    /**
     * Copies into an array one longer on each add, keeping insertion order, so the first number
     * added stays the one that is sent and compared.
     */
    public void addPhoneNumber(String number) {
        if (phoneNumbers == null) {
            phoneNumbers = new String[] { number };
        } else {
            String[] temp = new String[phoneNumbers.length + 1];
            System.arraycopy(phoneNumbers, 0, temp, 0, phoneNumbers.length);
            temp[phoneNumbers.length] = number;
            phoneNumbers = temp;
        }
    }

    @Override
    public Hashtable getParameters() {
        boolean includeName = false;
        boolean includeLastName = false;
        // Starts at 1 for the phone number and grows by one for each included name, which sizes
        // the table exactly.
        int size = 1;
        Hashtable params = null;
        if (willBeSavedOnServer) {
            if (!Util.isEmpty(getName())) {
                includeName = true;
                size++;
            }
            if (!Util.isEmpty(getLastName())) {
                includeLastName = true;
                size++;
            }
            params = new Hashtable(size);
            if (includeName) {
                params.put("", getName());
            }
            if (includeLastName) {
                params.put("", getLastName());
            }
        } else {
            params = new Hashtable(size);
        }
        params.put("", Util.cleanPhoneNumber(phoneNumbers[0]));
        return params;
    }

    /**
     * Sets the flag in place on the same objects the vector holds, and a null vector gives an
     * empty array. Every element must be a Contact2, or the cast fails.
     */
    public static Contact2[] vectorToArray(Vector vectorOfContacts, boolean contactsWillBeSavedOnServer) {
        Contact2[] contacts = null;
        if (vectorOfContacts != null) {
            int c = vectorOfContacts.size();
            contacts = new Contact2[c];
            for (int i = 0; i < c; i++) {
                contacts[i] = (Contact2) vectorOfContacts.elementAt(i);
                contacts[i].willBeSavedOnServer = contactsWillBeSavedOnServer;
            }
        } else {
            contacts = new Contact2[0];
        }
        return contacts;
    }

    /**
     * Both contacts need a first number, or getPhoneNumber throws.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Contact2
                && Util.comparablePhoneNumber(((Contact2) obj).getPhoneNumber()).equals(Util.comparablePhoneNumber(getPhoneNumber()));
    }

    @Override
    public String toString() {
        return "PIMContact [m_name=" + name + ", m_lastName=" + lastName + ", m_phoneNumbers="
                + Arrays.toString(phoneNumbers) + ", m_contactWillBeSavedOnServer=" + willBeSavedOnServer
                + ", m_numberType=" + numberType + "]";
    }

}
