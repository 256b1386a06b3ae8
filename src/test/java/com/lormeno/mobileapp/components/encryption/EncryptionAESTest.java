package com.lormeno.mobileapp.components.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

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
		assertNull(aes.encrypt(""));
	}
}
