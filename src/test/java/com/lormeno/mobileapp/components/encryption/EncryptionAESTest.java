/*
 * Checks the EncryptionAES round trip: encrypting then decrypting returns the text, and a seed
 * given to the constructor lets a second instance read the first one's output. It also checks that
 * repeated plaintext, whether whole messages or equal 16-byte blocks, gives different ciphertext.
 */
package com.lormeno.mobileapp.components.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptionAESTest {

	@Test
	public void encryptThenDecryptGivesTheMessageBack() {
		EncryptionAES aes = new EncryptionAES();
		String encrypted = aes.encrypt("secret message");
		assertNotEquals("secret message", encrypted);
		assertEquals("secret message", aes.decrypt(encrypted));
		// An empty plaintext is expected to give null, not a ciphertext.
		assertNull(aes.encrypt(""));
	}

	@Test
	public void theSeedIsKeptSoEarlierTextsAndOtherInstancesDecrypt() {
		String seed = "AAECAwQFBgcICQoLDA0ODw==";
		EncryptionAES aes = new EncryptionAES(seed);
		String first = aes.encrypt("first");
		// A second encryption sits between the first and its decryption to show that encrypting
		// again does not disturb what the first text needs to decrypt.
		aes.encrypt("second");
		assertEquals("first", aes.decrypt(first));
		assertEquals("first", new EncryptionAES(seed).decrypt(first));
	}

	@Test
	public void equalBlocksAndMessagesDoNotGiveEqualCiphertexts() {
		EncryptionAES aes = new EncryptionAES();
		String block = "sixteen byte blk";
		assertNotEquals(aes.encrypt(block), aes.encrypt(block));
		// Three copies of a 16-byte string make three equal plaintext blocks. The decoded bytes
		// are then scanned at every offset, so no 16-byte window may equal the window right after
		// it.
		byte[] out = Base64.decode(aes.encrypt(block + block + block), Base64.DEFAULT);
		for (int i = 0; i + 32 <= out.length; i++) {
			assertFalse(Arrays.equals(Arrays.copyOfRange(out, i, i + 16), Arrays.copyOfRange(out, i + 16, i + 32)));
		}
	}
}
