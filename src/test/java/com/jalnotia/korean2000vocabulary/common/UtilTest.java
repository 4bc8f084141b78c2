package com.jalnotia.korean2000vocabulary.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Util.decryption, which reads every text of the content database, and Util.copyFile.
 */
public class UtilTest {

	/**
	 * Key 13 and key -3 both decode "A A" from different inputs, so the shift depends on the key's
	 * value and not only its size.
	 */
	@Test
	public void decryptionShiftsByKeyAndMapsSpace() {
		// key 13 shifts by 49 + 3 = 52: 'u' - 52 = 'A', and 't' - 52 = 64 becomes a space
		assertEquals("A A", Util.decryption("utu", 13));
		// a negative key lowers the shift: -3 and -13 give 46
		assertEquals("A A", Util.decryption("ono", -3));
		assertEquals("A A", Util.decryption("ono", -13));
		// Empty and null input both give an empty string instead of throwing.
		assertEquals("", Util.decryption("", 5));
		assertEquals("", Util.decryption(null, 5));
	}

	@Test
	public void copyFileCopiesAndReportsACopyThatStorageCouldNotTake() throws IOException {
		File source = File.createTempFile("source", ".db");
		File target = File.createTempFile("target", ".db");
		byte[] data = { 1, 2, 3 };
		Files.write(source.toPath(), data);
		// createTempFile already made the target, so this copy replaces an existing empty file.
		Util.copyFile(source, target);
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));
		try {
			// /dev/full opens but refuses each write, as a full storage does
			Util.copyFile(source, new File("/dev/full"));
			// Reached only when copyFile returned normally after a write that could not happen.
			fail("a copy that was not written passed as done");
		} catch (IOException expected) {
		}
		source.delete();
		target.delete();
	}
}
