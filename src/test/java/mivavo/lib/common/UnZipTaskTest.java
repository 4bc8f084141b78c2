/*
 * Tests UnZipTask.doUnzip against archives built on the fly in a temporary folder. zip writes one
 * entry per name, and unzip runs the task synchronously with the application context and returns
 * its result. Both tests expect false for a refused or broken archive and check which files were
 * written.
 */
package mivavo.lib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UnZipTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each entry's bytes are just its own name, so only the paths matter to these tests.
	 */
	private File zip(String... names) throws IOException {
		File file = tmp.newFile();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		for (String name : names) {
			out.putNextEntry(new ZipEntry(name));
			out.write(name.getBytes());
			out.closeEntry();
		}
		out.close();
		return file;
	}

	private static boolean unzip(File zip, File folder) {
		return new UnZipTask(RuntimeEnvironment.getApplication(), zip.getPath(), folder.getPath()).doUnzip();
	}

	@Test
	public void entryLeavingTheFolderIsRefused() throws Exception {
		File audio = tmp.newFolder("audio");
		// "1.mp3" is extracted, but "../2.mp3" resolves to the temporary root, so it must be
		// refused and the whole call must return false.
		assertFalse(unzip(zip("1.mp3", "../2.mp3"), audio));
		assertTrue(new File(audio, "1.mp3").exists());
		assertFalse(new File(tmp.getRoot(), "2.mp3").exists());

		// a sibling folder whose name starts like the target is outside it too
		assertFalse(unzip(zip("../audio2/3.mp3"), audio));
		// A plain string prefix check would pass here, because "audio2" begins with "audio".
		assertFalse(new File(tmp.getRoot(), "audio2").exists());
	}

	@Test
	public void fileThatIsNoZipGivesFalse() throws Exception {
		File bad = tmp.newFile();
		FileOutputStream out = new FileOutputStream(bad);
		out.write("<html>not found</html>".getBytes());
		out.close();
		File audio = tmp.newFolder("audio");
		// Bytes like an HTML error page take the place of an archive, and the target folder must
		// stay empty.
		assertFalse(unzip(bad, audio));
		assertEquals(0, audio.list().length);
	}
}
