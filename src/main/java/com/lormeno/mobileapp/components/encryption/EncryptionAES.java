package com.lormeno.mobileapp.components.encryption;

import android.text.TextUtils;
import android.util.Base64;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionAES {
    private static final String ALGORITHM_AES = "AES";
    private static final int ENCRYPTION_KEY_SIZE = 128;
    private String mEncryptSeed;
    private Cipher mCipher;

    public EncryptionAES() {
    }

    public EncryptionAES(String encrSeed) {
        mEncryptSeed = encrSeed;
    }

    public String encrypt(String msg) {
        String stEncrypted = null;
        if (!TextUtils.isEmpty(msg)) {
            byte[] clear = msg.getBytes();
            try {
                KeyGenerator keygen = KeyGenerator.getInstance(ALGORITHM_AES);
                keygen.init(ENCRYPTION_KEY_SIZE);
                byte[] raw = keygen.generateKey().getEncoded();
                mEncryptSeed = Base64.encodeToString(raw, Base64.DEFAULT);
                SecretKeySpec keySpec = new SecretKeySpec(raw, ALGORITHM_AES);
                mCipher = Cipher.getInstance(ALGORITHM_AES);
                mCipher.init(Cipher.ENCRYPT_MODE, keySpec);
                byte[] encrypted = mCipher.doFinal(clear);
                stEncrypted = Base64.encodeToString(encrypted, Base64.DEFAULT);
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
            mCipher = Cipher.getInstance(ALGORITHM_AES);
            mCipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] encrypted = Base64.decode(msg, Base64.DEFAULT);
            byte[] decrypted = mCipher.doFinal(encrypted);
            stDecrypted = new String(decrypted);
        } catch (Exception ex) {
            DebugLog.ex(ex);
        }
        return stDecrypted;
    }
}
