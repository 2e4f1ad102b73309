/*
 * Wraps another output stream and converts bytes as they are written: it either encodes raw bytes
 * to Base64 text or decodes Base64 text back to bytes, and the options given at construction fix
 * the direction. Incoming bytes collect in a small buffer. Each full group goes to Base64Codec,
 * and the result is written to the wrapped stream. A trailing partial group is only written by
 * flushBuffer, which close calls before closing the wrapped stream.
 */
package com.ralbezo.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64OutputStream extends FilterOutputStream {
    private boolean breakLines;

    private byte[] buffer;
    private int bufferLength;
    private byte[] outputBuffer;
    private boolean encode;
    private int lineLength;

    private byte[] alphabet;
    private int options;
    private int bufferPos;
    private boolean passThrough;


    public Base64OutputStream(OutputStream out) {
        this(out, 1);
    }

    public Base64OutputStream(OutputStream out, int options) {
        super(out);
        // Bit value 8 turns on line breaks and bit value 1 selects encoding. The one-argument
        // constructor passes 1, so it encodes without line breaks.
        this.breakLines = (options & 8) != 0;
        this.encode = (options & 1) != 0;
        // Encoding turns 3 raw bytes into 4 characters, and decoding turns 4 characters into up to
        // 3 bytes, so the buffer holds exactly one input group.
        this.bufferLength = encode ? 3 : 4;
        this.buffer = new byte[bufferLength];
        this.bufferPos = 0;
        this.lineLength = 0;
        this.passThrough = false;
        this.outputBuffer = new byte[4];
        this.options = options;
        this.alphabet = Base64Codec.getDecodabet(options);
    }

    @Override
    public void write(int theByte) throws IOException {
        if (passThrough) {
            out.write(theByte);
            return;
        }
        if (this.encode) {
            buffer[bufferPos++] = (byte) theByte;
            if (bufferPos >= bufferLength) {
                out.write(Base64Codec.encode3to4(outputBuffer, buffer, bufferLength, options));

                lineLength += 4;
                // Each group adds 4 to lineLength, so a newline follows every 19th group: 76
                // characters, from 57 input bytes.
                if (breakLines && lineLength >= 76) {
                    out.write('\n');
                    lineLength = 0;
                }
                bufferPos = 0;
            }
        } else {
            // -5 marks whitespace, which is skipped; lower values are invalid
            if (alphabet[theByte & 0x7f] > -5) {
                buffer[bufferPos++] = (byte) theByte;
                if (bufferPos >= bufferLength) {
                    // decode4to3 reports how many bytes the group yields, which can be fewer than
                    // 3 when the group holds padding, so only that many are written.
                    int len = Base64Codec.decode4to3(buffer, 0, outputBuffer, 0, options);
                    out.write(outputBuffer, 0, len);
                    bufferPos = 0;
                }
            } else if (alphabet[theByte & 0x7f] != -5) {
                throw new IOException("Invalid character in Base64 data.");
            }
        }
    }

    @Override
    public void write(byte[] theBytes, int off, int len) throws IOException {
        if (passThrough) {
            out.write(theBytes, off, len);
            return;
        }

        for (int i = 0; i < len; i++) {
            write(theBytes[off + i]);
        }
    }

    /**
     * Encodes a leftover partial group; for example, 2 leftover bytes become one 4-character group
     * through encode3to4 with length 2. In decode mode a leftover character means the input was
     * not a multiple of 4 characters, so it throws instead.
     */
    public void flushBuffer() throws IOException {
        if (bufferPos > 0) {
            if (encode) {
                out.write(Base64Codec.encode3to4(outputBuffer, buffer, bufferPos, options));
                bufferPos = 0;
            } else {
                throw new IOException("Base64 input not properly padded.");
            }
        }
    }

    @Override
    public void close() throws IOException {
        // Flushing first keeps the last partial group from being lost when the wrapped stream
        // closes.
        flushBuffer();
        super.close();

        buffer = null;
        out = null;
    }
}
