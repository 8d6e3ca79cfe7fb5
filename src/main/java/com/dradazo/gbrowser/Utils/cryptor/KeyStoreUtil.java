package com.dradazo.gbrowser.Utils.cryptor;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * Keeps a random AES key in SharedPreferences only in RSA-encrypted form; the RSA key pair lives
 * in the Android Keystore under KEYSTORE_ALIAS.
 */
public class KeyStoreUtil {
    private static final String TAG = KeyStoreUtil.class.getSimpleName();

    private static final String KEYSTORE_ALIAS = "JIGDE-02-APK".replace("-", "") + "ALIAS";
    private static final String KEYSTORE_PROVIDER = "AndroidKeyStore";
    private static final String RSA_MODE =  "RSA/ECB/PKCS1Padding";
    private static final String AES_MODE = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;

    private KeyStore keyStore;
    private KeyStoreSpUtil keyStoreSpUtil;

    public KeyStoreUtil(Context context, KeyStoreSpUtil keyStoreSpUtil) {
        try {
            this.keyStoreSpUtil = keyStoreSpUtil;

            keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
            // The AndroidKeyStore has to be loaded before it can be queried; containsAlias fails
            // on an unloaded store.
            keyStore.load(null);
            // The stored AES key and IV belong to this RSA pair, so when the alias is missing both
            // are regenerated. Text encrypted earlier can then no longer be decrypted.
            if (!keyStore.containsAlias(KEYSTORE_ALIAS)){
                //reset SharedPreference
                keyStoreSpUtil.setIV("");

                //Generate KeyStore Key - RSA Key Pair
                genKeyStoreKey(context);

                //Generate AES Key
                genAESKey();
            }

        } catch (Exception e) {
            // A failure here is only printed; the object is still built, and later encrypt or
            // decrypt calls return "".
            e.printStackTrace();
        }
    }

    private void genKeyStoreKey(Context context) throws Exception {
        // KeyGenParameterSpec exists from API 23 (M); older devices need KeyPairGeneratorSpec,
        // which takes a Context and certificate fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            generateRSAKey_AboveApi23();
        }else {
            generateRSAKey_BelowApi23(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void generateRSAKey_AboveApi23() throws Exception {
        // Generate a key pair for encryption
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEYSTORE_PROVIDER);
        // The padding listed here has to match RSA_MODE, or the Keystore rejects the cipher init.
        keyPairGenerator.initialize(new KeyGenParameterSpec.Builder(KEYSTORE_ALIAS, KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .build());
        keyPairGenerator.generateKeyPair();
    }

    private void generateRSAKey_BelowApi23(Context context) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // The certificate is valid from now until 30 years later.
        end.add(Calendar.YEAR, 30);

        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(KEYSTORE_ALIAS)
                .setSubject(new X500Principal("CN=" + KEYSTORE_ALIAS))
                .setSerialNumber(BigInteger.TEN)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();

        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", KEYSTORE_PROVIDER);
        keyPairGenerator.initialize(spec);
        keyPairGenerator.generateKeyPair();
    }

    /**
     * Returns "" on any failure. Encrypting "" still yields the Base64 IV and GCM tag, so "" only ever
     * means failure.
     */
    public String encrypt(String data){
        try {
            return encryptAES(data);
        } catch (Exception e) {
            Log.d(TAG, Log.getStackTraceString(e));
        }
        return "";
    }

    /**
     * Returns "" on any failure, including a wrong tag or a missing key.
     */
    public String decrypt(String data){
        try {
            return decryptAES(data);
        } catch (Exception e) {
            Log.d(TAG, Log.getStackTraceString(e));
        }
        return "";
    }

    private String encryptRSA(byte[] data) throws Exception{
        PublicKey publicKey = keyStore.getCertificate(KEYSTORE_ALIAS).getPublicKey();
        Cipher inputCipher = Cipher.getInstance(RSA_MODE);
        inputCipher.init(Cipher.ENCRYPT_MODE, publicKey);

        // Base64-encode the binary output so it can be stored as text
        return Base64.encodeToString(inputCipher.doFinal(data),Base64.DEFAULT);
    }

    private byte[] decryptRSA(String data) throws Exception{
        // Keystore keys have no password, hence null.
        PrivateKey privateKey = (PrivateKey)keyStore.getKey(KEYSTORE_ALIAS, null);
        Cipher outputCipher = Cipher.getInstance(RSA_MODE);
        outputCipher.init(Cipher.DECRYPT_MODE, privateKey);

        return outputCipher.doFinal(Base64.decode(data,Base64.DEFAULT));
    }

    private void genAESKey() throws Exception{
        // Generate a binary random string with SecureRandom
        byte[] rawBytesKey = new byte[16];

        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(rawBytesKey); //encryption key bytes
        // A 12-byte value is stored as Base64 text and read back as the IV for text encrypted before
        // each message carried its own IV.
        keyStoreSpUtil.setIV(Base64.encodeToString(secureRandom.generateSeed(IV_LENGTH),Base64.DEFAULT));

        //Encryption by KeyStore Key
        String encryptedKeyB64 = encryptRSA(rawBytesKey);

        //Save to SharedPreferences
        keyStoreSpUtil.setAESKey(encryptedKeyB64);
    }

    private String encryptAES(String plainText) throws Exception{
        Cipher inputCipher = Cipher.getInstance(AES_MODE);
        // GCM must never reuse an IV with the same key, so every message gets a fresh one.
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        IvParameterSpec ivParams = new IvParameterSpec(iv);
        inputCipher.init(Cipher.ENCRYPT_MODE, getAESKey(), ivParams);

        // The plaintext is turned into bytes with the platform default charset; decryptAES
        // rebuilds the string with the same default.
        // output layout: IV followed by the cipher text
        byte[] encryptedData = inputCipher.doFinal(plainText.getBytes());
        return Base64.encodeToString(ByteBuffer.allocate(IV_LENGTH + encryptedData.length).put(iv).put(encryptedData).array(),Base64.DEFAULT);
    }

    private String decryptAES(String cipherText) throws Exception{
        byte[] encryptedBytes = Base64.decode(cipherText.getBytes(), Base64.DEFAULT);
        Cipher outputCipher = Cipher.getInstance(AES_MODE);
        IvParameterSpec ivParams = new IvParameterSpec(encryptedBytes, 0, IV_LENGTH);
        SecretKeySpec aesKey = getAESKey();
        outputCipher.init(Cipher.DECRYPT_MODE, aesKey,ivParams);

        try {
            return new String(outputCipher.doFinal(encryptedBytes, IV_LENGTH, encryptedBytes.length - IV_LENGTH));
        } catch (GeneralSecurityException e) {
            // Text encrypted before each message carried its own IV used the stored one.
            outputCipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(getIV()));
            return new String(outputCipher.doFinal(encryptedBytes));
        }
    }

    private byte[] getIV(){
        return Base64.decode(keyStoreSpUtil.getIV(),Base64.DEFAULT);
    }

    /**
     * Every call decrypts the stored key with the RSA private key; nothing is cached.
     */
    private SecretKeySpec getAESKey() throws Exception{
        String encryptedKeyB64 = keyStoreSpUtil.getAESKey();
        byte[] rawBytesKey = decryptRSA(encryptedKeyB64);

        return new SecretKeySpec(rawBytesKey, AES_MODE);
    }
}
