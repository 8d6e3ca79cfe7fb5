package com.dradazo.gbrowser.Utils.cryptor;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidkeystore.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Security;

@RunWith(RobolectricTestRunner.class)
public class KeyStoreUtilTest {
    @Test
    public void textEncryptedUnderTheKeyStoreDecrypts() {
        Security.addProvider(new AndroidKeyStoreProvider());
        Context context = RuntimeEnvironment.getApplication();
        KeyStoreUtil first = new KeyStoreUtil(context, new KeyStoreSpUtil(context));
        String secret = first.encrypt("first secret");
        String other = first.encrypt("another text");
        assertEquals("first secret", first.decrypt(secret));
        assertEquals("another text", first.decrypt(other));

        KeyStoreUtil second = new KeyStoreUtil(context, new KeyStoreSpUtil(context));
        assertEquals("first secret", second.decrypt(secret));
        assertEquals("", second.decrypt((secret.charAt(0) == 'A' ? "B" : "A") + secret.substring(1)));
    }
}
