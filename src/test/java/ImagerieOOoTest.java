/*
 * End-to-end tests of ImagerieOOo.main on a zipped Writer document built in a temporary folder.
 * The first test puts four pictures and their shown sizes in content.xml, runs the tool, unpacks
 * the result and checks each picture's format signature and new pixel size. The second gives it a
 * truncated archive and expects an IOException with the file left unchanged.
 */
import static ch.nortetia.ntic.TestFiles.pictureName;
import static ch.nortetia.ntic.TestFiles.picture;
import static ch.nortetia.ntic.TestFiles.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import ch.nortetia.ntic.TestFiles;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImagerieOOoTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds a draw:image tag holding a width, a height and the picture name after '#'.
	 */
	private static String image(String width, String height, String name) {
		return "<draw:image svg:width=\"" + width + "\" svg:height=\"" + height + "\" xlink:href=\"#" + name
				+ "\" xlink:type=\"simple\"/>";
	}

	@Test
	public void resizesEachPictureToItsShownSizeAndPacksTheDocumentBack() throws Exception {
		// The four pictures cover cm, pt, pi, and mm with inch. A and D are the same 200x100 PNG.
		// 2cm and 20mm both expect 77 pixels wide, while 1cm and 0.5inch expect 38 and 49 high, so
		// the source ratio is not kept.
		String png = pictureName('A', "png"), jpg = pictureName('B', "jpg"), gif = pictureName('C', "gif"), mm = pictureName('D', "png");
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		entries.put("mimetype", "application/vnd.sun.xml.writer".getBytes("UTF-8"));
		entries.put("content.xml", ("<office:document-content><office:body><text:p>"
				+ image("2cm", "1cm", png) + image("100pt", "60pt", jpg) + image("3.5pi", "2pi", gif) + image("20mm", "0.5inch", mm)
				+ "</text:p></office:body></office:document-content>").getBytes("UTF-8"));
		entries.put(png, picture("png", 200, 100));
		entries.put(jpg, picture("jpg", 40, 30));
		entries.put(gif, picture("gif", 20, 10));
		entries.put(mm, picture("png", 200, 100));
		File dir = folder.getRoot();
		TestFiles.zip(new File(dir, "doc.sxw"), entries);

		// The path is given here without the .sxw suffix.
		ImagerieOOo.main(new String[] { dir.getPath() + "/doc" });

		Map<String, byte[]> packed = TestFiles.unzip(new File(dir, "doc.sxw"));
		assertPicture(packed.get(png), "\u0089PNG", 77, 38);
		assertPicture(packed.get(jpg), "\u00FF\u00D8", 137, 82);
		assertPicture(packed.get(gif), "GIF8", 57, 33);
		assertPicture(packed.get(mm), "\u0089PNG", 77, 49);
		// The working doc.zip and unzip folder must be gone once the document is packed back.
		assertFalse(new File(dir, "doc.zip").exists());
		assertFalse(new File(dir, "unzip").exists());
	}

	@Test
	public void leavesADamagedDocumentAsItWas() throws Exception {
		byte[] content = new byte[1000];
		// Seed 1 makes the bytes repeatable. Random bytes barely compress, so the archive is
		// longer than 500 bytes, and the cut removes the central directory at its end.
		new Random(1).nextBytes(content);
		File sxw = new File(folder.getRoot(), "doc.sxw");
		TestFiles.zip(sxw, Collections.singletonMap("content.xml", content));
		byte[] damaged = Arrays.copyOf(Files.readAllBytes(sxw.toPath()), 500);
		Files.write(sxw.toPath(), damaged);
		try {
			ImagerieOOo.main(new String[] { sxw.getPath() });
			fail("a damaged document was treated");
		} catch (IOException expected) {
			assertArrayEquals(damaged, Files.readAllBytes(sxw.toPath()));
		}
	}

	private static void assertPicture(byte[] bytes, String magic, int width, int height) throws Exception {
		assertEquals(magic, new String(bytes, 0, magic.length(), "ISO-8859-1"));
		BufferedImage image = read(bytes);
		assertEquals(width + "x" + height, image.getWidth() + "x" + image.getHeight());
	}
}
