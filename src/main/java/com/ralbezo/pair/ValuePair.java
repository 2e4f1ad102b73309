/*
 * Mutable pair of strings, both set by the constructor.
 */
package com.ralbezo.pair;

public class ValuePair {
    public String first;
    public String second;

    public ValuePair(String one, String two) {
        first = one;
        second = two;
    }
}
