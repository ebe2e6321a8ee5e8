/*
 * Runs XmlFileTreatment in the order open, build the list, close, on a content.xml written as one
 * line. It then checks that the file was rewritten with a line break after each '>'. It also
 * checks that the image list holds width, height and full path for each draw:image.
 */
package ch.nortetia.ntic.ooo;

import static ch.nortetia.ntic.TestFiles.pictureName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlFileTreatmentTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void putsEachTagOnALineThenListsEachImage() throws Exception {
		String path = folder.getRoot().getPath() + "/";
		String png = pictureName('A', "png"), gif = pictureName('B', "gif");
		FileWriter writer = new FileWriter(path + "content.xml");
		writer.write("<a><draw:frame svg:width=\"9cm\" svg:height=\"9cm\">x</draw:frame>"
				+ "<draw:image svg:width=\"2cm\" svg:height=\"1.5pt\" xlink:href=\"#" + png + "\"/>"
				+ "<draw:image xlink:href=\"#" + gif + "\" svg:height=\"3pi\" svg:width=\"4pi\"/></a>");
		writer.close();
		XmlFileTreatment xft = new XmlFileTreatment();

		xft.openXmlFiles(path);
		xft.buildImagesList();
		xft.closeXmlFile();

		// With the break after each '>', the text x starts the closing tag's line, and the frame's
		// opening tag has a line of its own.
		assertEquals(Arrays.asList("<a>", "<draw:frame svg:width=\"9cm\" svg:height=\"9cm\">", "x</draw:frame>",
				"<draw:image svg:width=\"2cm\" svg:height=\"1.5pt\" xlink:href=\"#" + png + "\"/>",
				"<draw:image xlink:href=\"#" + gif + "\" svg:height=\"3pi\" svg:width=\"4pi\"/>", "</a>"),
				Files.readAllLines(new File(path + "content.xml").toPath()));
		// The gif tag gives height before width, yet the list still puts width first. The frame's
		// sizes are not listed, and each path is the folder followed by the name without '#'.
		assertEquals(Arrays.asList("2cm", "1.5pt", path + png, "4pi", "3pi", path + gif), xft.getImagesList());
		assertFalse(new File(path + "content2.xml").exists());
	}

	@Test(expected = FileNotFoundException.class)
	public void reportsAMissingContentFile() throws Exception {
		// With no content.xml in the folder, openXmlFiles throws FileNotFoundException.
		new XmlFileTreatment().openXmlFiles(folder.getRoot().getPath() + "/");
	}
}
