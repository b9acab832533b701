/*
 * Hashes text to its MD5 digest written in hex.
 */
package com.zenmeno.bracelet.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureTool {

    /** the MD5 of the UTF-8 text, as 32 lower-case hex digits */
    public static String signByMD5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Masking makes the byte unsigned, so -1 prints as ff, and %02x pads 10 to 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a digest every Java platform must offer, so this is not expected, and it
            // surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
