/*
 * Static helpers that turn an exception's stack trace into a String and bytes into uppercase hex.
 */
package com.dradazo.gbrowser.Utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Utils {
    public static String printStackTrace(Exception e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static String byteArray2HexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Negative bytes print unsigned: -1 gives "FF", and 10 gives "0A".
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
