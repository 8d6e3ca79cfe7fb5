/*
 * Encrypts strings with AES-128 in CBC mode and decrypts them again. The key is the first 16 bytes
 * of the SHA-256 digest of a passphrase. encrypt puts a fresh IV in front of the cipher text and
 * Base64-encodes the result with the URL-safe alphabet, and decrypt undoes those steps in reverse
 * order. Failures are logged and turned into a null result rather than thrown, and the
 * encryptMessage overloads wrap encrypt to return text.
 */
package com.dradazo.gbrowser.Utils;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptUtil {
    public static final String TAG = CryptUtil.class.getSimpleName();
    public static final String KEY = "<CIPHER_KEY>";
    // placeholder key bytes
    public static byte[] DEFAULT_KEY = new byte[16];
    /**
     * encrypt and decrypt must use the same flag, since the URL-safe alphabet uses '-' and '_'
     * where standard Base64 uses '+' and '/'.
     */
    public static final int BASE64_FLAG = Base64.URL_SAFE;
    private static CryptUtil instance;
    private String cipherKey;

    private CryptUtil(String cipherKey) {
        this.cipherKey = cipherKey;
    }

    private static CryptUtil getInstance(String cipherKey) {
        instance = new CryptUtil(cipherKey);
        return instance;
    }

    /**
     * Returns the Base64 bytes of IV plus cipher text, or null if anything in the try fails, such
     * as a null src or skey. For example, "hello" (5 bytes) pads to one 16-byte block, and with
     * the 16-byte IV that makes 32 bytes before encoding.
     */
    public static byte[] encrypt(final String src, final String skey) throws UnsupportedEncodingException {
        byte[] ret = null;

        try {

            byte[] cipherKeySHA256 = sha256(skey);
            // AES-128 needs 16 key bytes, so only the first half of the 32-byte digest is kept.
            byte[] cipherKeySHA256_128BIT = Arrays.copyOf(cipherKeySHA256, 16);
            SecretKeySpec keySpec = new SecretKeySpec(cipherKeySHA256_128BIT, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // No IV is passed here, so the provider generates a random one, and getIV reads it
            // back; encrypting the same text twice gives different output.
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] ivOfBlockSize = cipher.getIV();

            // output layout: IV followed by the cipher text
            byte[] encryptedData = cipher.doFinal(src.getBytes("UTF-8"));
            // decrypt takes the first block-size bytes as the IV, so this order must not change.
            ByteBuffer buffer = ByteBuffer.allocate(ivOfBlockSize.length + encryptedData.length).put(ivOfBlockSize).put(encryptedData);
            ret = buffer.array();
        } catch (Exception e) {
            Log.d(TAG, "encrypt() exception:" + Utils.printStackTrace(e));
        }

        return ret == null ? null : Base64.encode(ret, BASE64_FLAG);
    }

    /**
     * Returns the raw plaintext bytes. It returns null if src or skey is null, or on any failure,
     * such as bad Base64, a wrong key (padding error) or decoded input shorter than one block.
     */
    public static byte[] decrypt(final String src, final String skey) {
        Log.d(TAG, "decrypt() >>>Begin<<<");
        byte[] plainData = null;
        if (src != null && skey != null) {
            Log.d(TAG, String.format("input=%s len=%d", src, src.length()));
            try {
                byte[] cipherKeySHA256 = sha256(skey);
                byte[] cipherKeySHA256_128BIT = Arrays.copyOf(cipherKeySHA256, 16);

                SecretKeySpec keySpec = new SecretKeySpec(cipherKeySHA256_128BIT, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                byte[] ivCombinedData = Base64.decode(src, BASE64_FLAG);
                // AES has a 16-byte block size, which matches the length of the IV that encrypt
                // writes.
                byte[] ivBytes = getBytes(ivCombinedData, 0, cipher.getBlockSize());
                IvParameterSpec iv = new IvParameterSpec(ivBytes, 0, cipher.getBlockSize());
                Log.d(TAG, String.format("ivBytes:[String]%s, [Hex]%s, ivSize:%d", new String(ivBytes), Utils.byteArray2HexString(ivBytes), ivBytes.length));

                byte[] cipherBytes = getBytes(ivCombinedData, ivBytes.length, ivCombinedData.length - ivBytes.length);
                Log.d(TAG, String.format("cipherBytes.length:%d", cipherBytes.length));
                cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
                plainData = cipher.doFinal(cipherBytes);
            } catch (Exception e) {
                Log.d(TAG, "decrypt() exception:" + Utils.printStackTrace(e));
            }
            Log.d(TAG, "decrypt() <<<End>>>");
        }

        return plainData;
    }

    /**
     * Copies length bytes starting at start; an out-of-range request throws, and decrypt catches
     * it.
     */
    private static byte[] getBytes(byte[] srcArray, int start, int length) {
        byte[] result = new byte[length];
        System.arraycopy(srcArray, start, result, 0, length);
        return result;
    }

    /**
     * Uses the platform default charset for skey, so the derived key depends on that charset for
     * non-ASCII passphrases. Returns null only when SHA-256 is unavailable.
     */
    private static byte[] sha256(String skey) {
        byte[] plainData = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(skey.getBytes());
            plainData = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return plainData;
    }

    /**
     * Uses the class-wide KEY. The Base64 output is ASCII, so decoding it as UTF-8 keeps the text
     * unchanged.
     */
    public static String encryptMessage(final String msg) {
        if (msg != null) {
            try {
                byte[] data = encrypt(msg, KEY);
                return data == null ? null : new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.d(TAG, "encryptMessage() Exception" + Utils.printStackTrace(e));
            }
        }
        return null;
    }

    public static String encryptMessage(final String msg, final String skey) {
        if (msg != null) {
            try {
                byte[] data = encrypt(msg, skey);
                return data == null ? null : new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.d(TAG, "encryptMessage() Exception" + Utils.printStackTrace(e));
            }
        }
        return null;
    }
}
