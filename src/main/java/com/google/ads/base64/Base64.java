package com.google.ads.base64;

import java.io.UnsupportedEncodingException;

/**
 * Utility class for Base64 decoding and encoding.
 */
public class Base64 {
    /**
     * Private, so the class is used only through its static methods.
     */
    private Base64() {
    }

    /**
     * Decodes the Base64-encoded input.
     * 
     * @param input
     *            A Base64-encoded string
     * @param flags
     *            Options passed to the decoder.
     * @return A byte array containing the decoded data bytes.
     * @throws IllegalArgumentException
     *             Thrown when the input cannot be decoded.
     */
    public static byte[] decode(String input, int flags) {
        // Uses the platform default charset; the Base64 alphabet is ASCII, so each character
        // normally becomes one byte.
        return decode(input.getBytes(), flags);
    }

    /**
     * Decodes the Base64-encoded input.
     * 
     * @param input
     *            A Base64-encoded string as a byte array.
     * @param flags
     *            Options passed to the decoder.
     * @return A byte array containing the decoded data bytes.
     * @throws IllegalArgumentException
     *             Thrown when the input cannot be decoded.
     */
    public static byte[] decode(byte[] input, int flags) {
        return decode(input, 0, input.length, flags);
    }

    /**
     * Decodes the Base64-encoded input.
     * 
     * @param input
     *            A Base64-encoded string as a byte array.
     * @param offset
     *            The offset in the buffer that has the beginning of the encoded
     *            bytes.
     * @param length
     *            The number of encoded bytes.
     * @param flags
     *            Options passed to the decoder.
     * @return A byte array containing the decoded data bytes.
     * @throws IllegalArgumentException
     *             Thrown when the input cannot be decoded.
     */
    public static byte[] decode(byte[] input, int offset, int length, int flags) {
        // Allocate space for the most data the input could represent.
        Decoder decoder = new Decoder(flags, new byte[length * 3 / 4]);

        if (!decoder.process(input, offset, length, true)) {
            // Invalid input is reported with an unchecked exception, never a null result.
            throw new IllegalArgumentException("bad base-64");
        }

        // Maybe we got lucky and allocated exactly enough output space.
        if (decoder.length == decoder.buffer.length) {
            return decoder.buffer;
        }

        // Need to shorten the array, so allocate a new one of the
        // right size and copy.
        byte[] temp = new byte[decoder.length];
        // Padding leaves fewer bytes than were reserved: 4 characters ending in two pad characters
        // reserve 3 bytes but decode to 1.
        System.arraycopy(decoder.buffer, 0, temp, 0, decoder.length);
        return temp;
    }

    /**
     * Base64 encodes the input string.
     * 
     * @param input
     *            The data to be encoded as a byte array.
     * @param flags
     *            Controls certain features of the encoded output.
     * @return A string representing the encoded data.
     */
    public static String encodeToString(byte[] input, int flags) {
        try {
            return new String(encode(input, flags), "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            // US-ASCII is guaranteed to be available.
            throw new AssertionError(e);
        }
    }

    /**
     * Base64 encodes the input string.
     * 
     * @param input
     *            The data to be encoded as a byte array.
     * @param flags
     *            Controls certain features of the encoded output.
     * @return A byte array containing the encoded data.
     */
    public static byte[] encode(byte[] input, int flags) {
        return encode(input, 0, input.length, flags);
    }

    /**
     * Base64 encodes the input string.
     * 
     * @param input
     *            The data to be encoded as a byte array.
     * @param offset
     *            The offset inside the array where the first byte that should
     *            be encoded lies.
     * @param len
     *            The number of input bytes that are to be encoded, starting from
     *            the offset.
     * @param flags    
     *            Controls certain features of the encoded output.
     * @return A byte array containing the encoded data.
     */
    public static byte[] encode(byte[] input, int offset, int len, int flags) {
        // Starts without a buffer; the exact output length is worked out from its flags, then the
        // buffer is allocated once.
        Encoder encoder = new Encoder(flags, null);

        // Compute the exact length of the array we will produce.
        int outputLen = len / 3 * 4;

        // Account for the tail of the data and the padding bytes, if any.
        if (encoder.addPadding) {
            if (len % 3 > 0) {
                // With padding, 1 or 2 leftover bytes fill a whole 4-character group: 10 bytes
                // give 3 * 4 + 4 = 16.
                outputLen += 4;
            }
        } else {
            switch (len % 3) {
                case 0 :
                    break;
                case 1 :
                    // Without padding, 1 leftover byte needs 2 characters and 2 need 3: 10 bytes
                    // give 12 + 2 = 14.
                    outputLen += 2;
                    break;
                case 2 :
                    outputLen += 3;
                    break;
            }
        }

        // Account for the newlines, if any (one per 57 input bytes).
        if (encoder.wrapLines && len > 0) {
            // One break per started 57-byte chunk, which is 76 characters of output: 58 bytes give
            // 2 breaks, 2 bytes each with CRLF.
            outputLen += (((len - 1) / 57) + 1)
                    * (encoder.useCrlf ? 2 : 1);
        }

        encoder.buffer = new byte[outputLen];

        // Encode the array.
        encoder.process(input, offset, len, true);
        // Checked only when assertions are enabled; a mismatch means this length formula and the
        // encoder disagree.
        assert encoder.length == outputLen;

        // Returned as is, because the buffer was sized exactly and needs no trimming copy.
        return encoder.buffer;
    }
}
