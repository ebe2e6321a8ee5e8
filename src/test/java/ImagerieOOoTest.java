import static ch.nortetia.ntic.TestFiles.pictureName;
import static ch.nortetia.ntic.TestFiles.picture;
import static ch.nortetia.ntic.TestFiles.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ch.nortetia.ntic.TestFiles;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImagerieOOoTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static String image(String width, String height, String name) {
		return "<draw:image svg:width=\"" + width + "\" svg:height=\"" + height + "\" xlink:href=\"#" + name
				+ "\" xlink:type=\"simple\"/>";
	}

	@Test
	public void resizesEachPictureToItsShownSizeAndPacksTheDocumentBack() throws Exception {
		String png = pictureName('A', "png"), jpg = pictureName('B', "jpg"), gif = pictureName('C', "gif");
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		entries.put("mimetype", "application/vnd.sun.xml.writer".getBytes("UTF-8"));
		entries.put("content.xml", ("<office:document-content><office:body><text:p>"
				+ image("2cm", "1cm", png) + image("100pt", "60pt", jpg) + image("3.5pi", "2pi", gif)
				+ "</text:p></office:body></office:document-content>").getBytes("UTF-8"));
		entries.put(png, picture("png", 200, 100));
		entries.put(jpg, picture("jpg", 40, 30));
		entries.put(gif, picture("gif", 20, 10));
		File dir = folder.getRoot();
		TestFiles.zip(new File(dir, "doc.sxw"), entries);

		ImagerieOOo.main(new String[] { dir.getPath() + "/doc" });

		Map<String, byte[]> packed = TestFiles.unzip(new File(dir, "doc.sxw"));
		assertPicture(packed.get(png), "\u0089PNG", 77, 38);
		assertPicture(packed.get(jpg), "\u00FF\u00D8", 137, 82);
		assertPicture(packed.get(gif), "GIF8", 57, 33);
		assertFalse(new File(dir, "doc.zip").exists());
		assertFalse(new File(dir, "unzip").exists());
	}

	private static void assertPicture(byte[] bytes, String magic, int width, int height) throws Exception {
		assertEquals(magic, new String(bytes, 0, magic.length(), "ISO-8859-1"));
		BufferedImage image = read(bytes);
		assertEquals(width + "x" + height, image.getWidth() + "x" + image.getHeight());
	}
}
