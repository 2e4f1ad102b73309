/*
 * Orders messages by msgDate, oldest first, and returns 0 for equal dates so that a stable sort
 * keeps their existing order.
 */
package com.ralbezo.util;

import com.ralbezo.contacts.messages.RalbezoMessage;

import java.util.Comparator;

class ContactComparator implements Comparator {
    final ContactManager owner;

    ContactComparator(ContactManager owner) {
        this.owner = owner;
    }

    @Override
    public int compare(final Object o1, final Object o2) {
        final RalbezoMessage me1 = (RalbezoMessage) o1;
        final RalbezoMessage me2 = (RalbezoMessage) o2;

        if (me2.msgDate > me1.msgDate) {
            return -1;
        }
        if (me1.msgDate > me2.msgDate) {
            return 1;
        } else {
            return 0;
        }
    }
}
