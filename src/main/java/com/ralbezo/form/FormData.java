/*
 * Collects form results as an ordered list of values plus entries grouped by key, where each key
 * holds an Attributes map. getEntries reads entries back only by the keys "0", "1" and so on, and
 * hasAllEntries reports whether any position in that range is missing.
 */
package com.ralbezo.form;

import com.ralbezo.util.Util;

import java.util.Hashtable;
import java.util.Vector;

public class FormData extends FormElement {
    public static final String className = FormData.class.getCanonicalName();
    private Vector values = null;
    private Hashtable entries = null;


    public void addValue(String value) {
        if (values == null) {
            values = new Vector();
        }
        // Inserting at size() appends, so values keep their call order.
        values.insertElementAt(value,values.size());
    }

    public void addEntry(String key, String fieldName, String fieldValue) {
        if (entries == null) {
            entries = new Hashtable();
        }

        Object attributes = entries.get(key);

        // The first field for a key creates its Attributes. Later fields with that key go into the
        // same map, and a repeated field name overwrites the earlier value.
        if (attributes == null) {
            attributes = new Attributes();
            ((Attributes)attributes).setAttribute(fieldName, fieldValue);

            entries.put(key, attributes);

        } else {
            ((Attributes)attributes).setAttribute(fieldName, fieldValue);
        }
    }

    public String[] getValues() {
        String[] result = Util.toStringArray(values);
        return result;
    }

    public Attributes[] getEntries() {
        Attributes[] result = null;
        if ((entries == null) || (entries.size() == 0)) {
            result = new Attributes[0];
        } else {
            int count = entries.size();
            result = new Attributes[count];

            // entries are keyed by their position as a string
            for (int i = 0 ; i < count ; i++) {
                // A key outside 0 to count-1 is never read and leaves a null slot. With keys "0"
                // and "2", count is 2, so slot 0 holds entry "0" and slot 1 is null.
                result[i] = (Attributes) entries.get( "" + i);
            }
        }

        return result;
    }

    public boolean hasAllEntries() {
        boolean result = true;

        if (entries != null) {
            Attributes[] entries = getEntries();

            // A null slot means a position key is absent. With no entries at all, the result stays
            // true.
            for (Attributes  entry : entries) {
                if (entry == null)
                    return false;
            }
        }

        return result;
    }
}
