/*
 * Encrypts and decrypts strings with AES-GCM under a key held as a Base64 string in mEncryptSeed.
 * encrypt makes a random 128-bit key on first use when no seed was given, then returns Base64 of a
 * 12-byte random IV followed by the ciphertext and its 128-bit tag. decrypt splits that same
 * layout apart under the same seed. Both log any exception and return null instead of throwing.
 */
package com.lormeno.mobileapp.components.encryption;

import android.text.TextUtils;
import android.util.Base64;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionAES {
    private static final String ALGORITHM_AES = "AES";
    private static final int ENCRYPTION_KEY_SIZE = 128;
    private static final String TRANSFORMATION_AES = "AES/GCM/NoPadding";
    private static final int IV_SIZE = 12;
    private static final int TAG_SIZE = 128;
    private String mEncryptSeed;
    private Cipher mCipher;

    public EncryptionAES() {
    }

    public EncryptionAES(String encrSeed) {
        mEncryptSeed = encrSeed;
    }

    /**
     * A null or empty message returns null at once, and no key is generated.
     */
    public String encrypt(String msg) {
        String stEncrypted = null;
        if (!TextUtils.isEmpty(msg)) {
            // The platform default charset is used here and again when decrypt builds the String,
            // so a round trip depends on both sides sharing that default.
            byte[] clear = msg.getBytes();
            try {
                // A key is made only when no seed was given or made before, so the seed keeps
                // decrypting what it encrypted.
                if (TextUtils.isEmpty(mEncryptSeed)) {
                    KeyGenerator keygen = KeyGenerator.getInstance(ALGORITHM_AES);
                    keygen.init(ENCRYPTION_KEY_SIZE);
                    mEncryptSeed = Base64.encodeToString(keygen.generateKey().getEncoded(), Base64.DEFAULT);
                }
                // The decoded seed must be 16, 24 or 32 bytes for AES; any other length makes init
                // throw, and the method returns null.
                byte[] raw = Base64.decode(mEncryptSeed.getBytes(), Base64.DEFAULT);
                SecretKeySpec keySpec = new SecretKeySpec(raw, ALGORITHM_AES);
                // A fresh random IV for each message, sent before its ciphertext.
                byte[] iv = new byte[IV_SIZE];
                new SecureRandom().nextBytes(iv);
                mCipher = Cipher.getInstance(TRANSFORMATION_AES);
                mCipher.init(Cipher.ENCRYPT_MODE, keySpec, new GCMParameterSpec(TAG_SIZE, iv));
                byte[] encrypted = mCipher.doFinal(clear);
                // For a 5-byte message, GCM yields 5 + 16 tag bytes = 21, so 12 + 21 = 33 bytes
                // are Base64-encoded.
                stEncrypted = Base64.encodeToString(ByteBuffer.allocate(IV_SIZE + encrypted.length).put(iv).put(encrypted).array(), Base64.DEFAULT);
            } catch (Exception ex) {
                DebugLog.ex(ex);
            }
        }
        return stEncrypted;
    }

    public String decrypt(String msg) {
        String stDecrypted = null;
        try {
            byte[] raw = Base64.decode(mEncryptSeed.getBytes(), Base64.DEFAULT);
            SecretKeySpec keySpec = new SecretKeySpec(raw, ALGORITHM_AES);
            byte[] encrypted = Base64.decode(msg, Base64.DEFAULT);
            mCipher = Cipher.getInstance(TRANSFORMATION_AES);
            // The first IV_SIZE bytes are read as the IV and the rest as ciphertext plus tag.
            // Input shorter than 12 bytes, a wrong seed or altered text throws here or in doFinal,
            // and the method returns null.
            mCipher.init(Cipher.DECRYPT_MODE, keySpec, new GCMParameterSpec(TAG_SIZE, encrypted, 0, IV_SIZE));
            byte[] decrypted = mCipher.doFinal(encrypted, IV_SIZE, encrypted.length - IV_SIZE);
            stDecrypted = new String(decrypted);
        } catch (Exception ex) {
            DebugLog.ex(ex);
        }
        return stDecrypted;
    }
}
