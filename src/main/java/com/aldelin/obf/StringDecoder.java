/*
 * XORs each char with (key + index) & 0xFF; running it again with the same key restores the input.
 */
package com.aldelin.obf;

public final class StringDecoder {

    private StringDecoder() {}

    public static final String decode(final String encoded, final int key) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= (char) ((key + i) & 0xFF);
        }
        return new String(chars);
    }
}
