package com.jalnotia.korean2000vocabulary.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Util.decryption, which reads every text of the content database.
 */
public class UtilTest {

	@Test
	public void decryptionShiftsByKeyAndMapsSpace() {
		// key 13 shifts by 49 + 3 = 52: 'u' - 52 = 'A', and 't' - 52 = 64 becomes a space
		assertEquals("A A", Util.decryption("utu", 13));
		// a negative key lowers the shift: -3 and -13 give 46
		assertEquals("A A", Util.decryption("ono", -3));
		assertEquals("A A", Util.decryption("ono", -13));
		assertEquals("", Util.decryption("", 5));
		assertEquals("", Util.decryption(null, 5));
	}
}
