/*
 * Pairs a label with a kind, TYPE_SMS or TYPE_OTHER, and sends both as request parameters, with
 * the kind as a decimal string.
 */
package com.ralbezo.model;

import com.ralbezo.net.Payload;

import java.util.Hashtable;

public class TypedLabel extends Payload {
    public static int TYPE_OTHER = 0;
	public static int TYPE_SMS = 1;
    private String label;
    private int kind;

    public TypedLabel(String label, int kind) {
        // Any other kind throws IllegalArgumentException, so no instance holds an unknown kind.
        // The check reads the current values of the non-final static fields.
        if (kind == TYPE_SMS || kind == TYPE_OTHER) {
            this.label = label;
            this.kind = kind;
        } else throw new IllegalArgumentException();		
    }

    @Override
    public Hashtable getParameters() {
        Hashtable hash = new Hashtable(2);
        hash.put("", String.valueOf(kind));
        hash.put("", label);
        return hash;
    }



}
