package com.google.ads.base64;

/**
 * Holds output state: bytes are written into buffer, and only the first length of them are valid.
 */
public abstract class Base64Buffer {
   /**
     * The byte buffer used internally.
     */
    public byte[] buffer;

    /**
     * The buffer may contain only part of the data with the rest of
     * the data expected in further calls. This value indicates where
     * the valid data ends.
     */
    public int length;

    public Base64Buffer() { }
}
