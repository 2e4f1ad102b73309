/*
 * Name-to-value map for one form entry whose getter returns an empty string instead of null.
 */
package com.ralbezo.form;

import java.util.Hashtable;

public class Attributes  extends FormElement {
    /**
     * Hashtable rejects null keys and values, so a null name or value throws.
     */
    protected Hashtable attributes = new Hashtable();

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public String getAttribute(String name) {
        String result = null;

        if(attributes == null) {
            result = "";
        } else {
            result = (String) attributes.get(name);

            if (result == null) {
                result = "";
            }
        }
        return result;
    }
}
