/*
 * Tests how SxwFileTreatment unpacks and repacks archives in a temporary folder. An entry named
 * ../x must be refused with an IOException before anything is written outside. A document with
 * nested folders must come back with each file's bytes intact, and with no doc.zip or unzip folder
 * left behind.
 */
package ch.nortetia.ntic.ooo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import ch.nortetia.ntic.TestFiles;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SxwFileTreatmentTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void refusesAnEntryThatLeavesTheFolder() throws Exception {
		File zip = new File(folder.getRoot(), "doc.zip");
		TestFiles.zip(zip, Collections.singletonMap("../x", new byte[] { 1 }));
		SxwFileTreatment sft = new SxwFileTreatment(folder.getRoot().getPath() + "/doc.sxw");
		// The zip path is set first, and unzipDirArchive is then called on that same file.
		sft.setPathZipFile(zip.getPath());
		try {
			sft.unzipDirArchive(zip);
			fail("../x was extracted");
		} catch (IOException expected) {
			// Files unpack under the document folder's unzip folder, so ../x would land at the
			// root's x.
			assertFalse(new File(folder.getRoot(), "x").exists());
		}
	}

	@Test
	public void unpacksFoldersTwoDeepAndPacksEveryEntryBack() throws Exception {
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		entries.put("Basic/", new byte[0]);
		entries.put("Basic/Standard/Module1.xml", new byte[] { 1, 2 });
		entries.put("Basic/script-lc.xml", new byte[] { 3 });
		entries.put("content.xml", new byte[] { 4, 5, 6 });
		entries.put("META-INF/manifest.xml", new byte[] { 7 });
		File dir = folder.getRoot();
		File sxw = new File(dir, "doc.sxw");
		TestFiles.zip(sxw, entries);
		SxwFileTreatment sft = new SxwFileTreatment(sxw.getPath());

		// Unpacking must come before zipIntoSxwFile, which packs the unzip folder back into
		// doc.sxw.
		sft.unzipSxwFile();
		assertArrayEquals(new byte[] { 1, 2 }, Files.readAllBytes(new File(dir, "unzip/Basic/Standard/Module1.xml").toPath()));
		sft.zipIntoSxwFile();
		// The empty Basic/ folder entry is not expected back. Files two levels down, such as
		// Basic/Standard/Module1.xml, are.
		entries.remove("Basic/");

		Map<String, byte[]> packed = TestFiles.unzip(sxw);
		// The key sets are compared as sets, so the entry order in the packed archive is not
		// checked.
		assertEquals(entries.keySet(), packed.keySet());
		for (String name : entries.keySet()) {
			assertArrayEquals(name, entries.get(name), packed.get(name));
		}
		assertFalse(new File(dir, "doc.zip").exists());
		assertFalse(new File(dir, "unzip").exists());
	}
}
