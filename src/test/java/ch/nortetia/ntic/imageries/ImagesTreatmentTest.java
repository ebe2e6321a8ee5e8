/*
 * Checks that ImagesTreatment.changeSizes leaves three files unchanged: a 100x50 PNG asked to be
 * 102x80, a two-byte file that is no image, and a BMP.
 */
package ch.nortetia.ntic.imageries;

import static ch.nortetia.ntic.TestFiles.picture;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImagesTreatmentTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void leavesNearSizesUnreadableFilesAndOtherFormatsAsTheyAre() throws Exception {
		File near = new File(folder.getRoot(), "near.png");
		File broken = new File(folder.getRoot(), "broken.png");
		File bmp = new File(folder.getRoot(), "other.bmp");
		Files.write(near.toPath(), picture("png", 100, 50));
		Files.write(broken.toPath(), new byte[] { 'n', 'o' });
		byte[] bmpBytes = picture("bmp", 40, 20);
		Files.write(bmp.toPath(), bmpBytes);

		// The list is flat triples of width, height and path, the order
		// XmlFileTreatment.getImagesList produces. Here the sizes are Integers rather than unit
		// strings.
		new ImagesTreatment(new Vector<Object>(Arrays.<Object>asList(102, 80, near.getPath(), 10, 10,
				broken.getPath(), 10, 5, bmp.getPath()))).changeSizes();

		BufferedImage image = ImageIO.read(near);
		assertEquals("100x50", image.getWidth() + "x" + image.getHeight());
		assertArrayEquals(new byte[] { 'n', 'o' }, Files.readAllBytes(broken.toPath()));
		assertArrayEquals(bmpBytes, Files.readAllBytes(bmp.toPath()));
	}
}
