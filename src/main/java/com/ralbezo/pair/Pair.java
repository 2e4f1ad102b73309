/*
 * Mutable pair of strings; the constructor replaces the empty-string defaults, even with null.
 */
package com.ralbezo.pair;

public class Pair {
    public String first = "";
    public String second = "";

    public Pair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
