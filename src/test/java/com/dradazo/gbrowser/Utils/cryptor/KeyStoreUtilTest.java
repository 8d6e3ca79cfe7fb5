/*
 * Encrypts and decrypts through KeyStoreUtil, with its keys held in the keystore and the
 * preferences. It then checks that a second instance reads the same state and rejects altered
 * text. Finally it checks that text encrypted with the IV from the preferences, carrying no IV of
 * its own, still decrypts.
 */
package com.dradazo.gbrowser.Utils.cryptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.util.Base64;

import androidkeystore.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class KeyStoreUtilTest {
    @Test
    public void textEncryptedUnderTheKeyStoreDecrypts() throws Exception {
        // Makes the "AndroidKeyStore" name resolve for the key store and for RSA key generation.
        Security.addProvider(new AndroidKeyStoreProvider());
        Context context = RuntimeEnvironment.getApplication();
        KeyStoreSpUtil sp = new KeyStoreSpUtil(context);
        KeyStoreUtil first = new KeyStoreUtil(context, sp);
        String secret = first.encrypt("first secret");
        String other = first.encrypt("another text");
        assertEquals("first secret", first.decrypt(secret));
        assertEquals("another text", first.decrypt(other));
        // The same plain text encrypts differently each time.
        assertNotEquals(secret, first.encrypt("first secret"));

        // A new instance over a new KeyStoreSpUtil finds the same keys, because both read the same
        // preferences file and keystore alias.
        KeyStoreUtil second = new KeyStoreUtil(context, new KeyStoreSpUtil(context));
        assertEquals("first secret", second.decrypt(secret));
        // Changing the first character alters the encrypted bytes, and decrypt then returns an
        // empty string rather than throwing.
        assertEquals("", second.decrypt((secret.charAt(0) == 'A' ? "B" : "A") + secret.substring(1)));

        // text encrypted before each message carried its own IV
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, (PrivateKey) keyStore.getKey("JIGDE02APKALIAS", null));
        // The preferences hold the AES key RSA-wrapped and then Base64-encoded; the alias's
        // private key unwraps it.
        byte[] key = rsa.doFinal(Base64.decode(sp.getAESKey(), Base64.DEFAULT));
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        // GCM here uses the IV stored in the preferences, and the result is passed to decrypt with
        // no IV in front of it.
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Base64.decode(sp.getIV(), Base64.DEFAULT)));
        assertEquals("stored text", second.decrypt(Base64.encodeToString(aes.doFinal("stored text".getBytes()), Base64.DEFAULT)));
    }
}
