/*
 * Round-trips messages through CryptUtil and checks three things: decrypting with another key or
 * with null input gives null, and the ciphertext uses only a Base64-style alphabet.
 */
package com.dradazo.gbrowser.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CryptUtilTest {
    @Test
    public void encryptedMessagesDecryptWithTheirKeyOnly() {
        // The second message is non-ASCII and over sixteen bytes, so it covers UTF-8 and more than
        // one block.
        for (String msg : new String[] {"hello", "Grüße — a message longer than one AES block of sixteen bytes"}) {
            String text = CryptUtil.encryptMessage(msg, "key-1");
            // Only letters, digits, '_', '-', '=' and whitespace are allowed, which fits URL-safe
            // Base64, possibly with line breaks.
            assertTrue(text.matches("[A-Za-z0-9_=\\-\\s]+"));
            assertEquals(msg, new String(CryptUtil.decrypt(text, "key-1"), StandardCharsets.UTF_8));
        }
        String text = CryptUtil.encryptMessage("hello");
        // The one-argument overload encrypts under CryptUtil.KEY.
        assertEquals("hello", new String(CryptUtil.decrypt(text, CryptUtil.KEY), StandardCharsets.UTF_8));
        assertNull(CryptUtil.decrypt(null, "key-1"));
        // "hello" under "key-1": fixed, so that the wrong key's padding check fails every run
        String helloKey1 = "8cFo6tQ2gDijrLnRfNfZdEvhCBqf17F6tUcHgjP3rSo=";
        assertEquals("hello", new String(CryptUtil.decrypt(helloKey1, "key-1"), StandardCharsets.UTF_8));
        assertNull(CryptUtil.decrypt(helloKey1, "key-2"));
    }
}
