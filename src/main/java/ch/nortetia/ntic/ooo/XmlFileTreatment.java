/*
 * Reads the content.xml of an unpacked document and collects the size and picture name of each
 * image element. openXmlFiles first rewrites the file so that each tag ends its own line, replaces
 * content.xml with that copy and leaves it open for reading. buildImagesList then reads it to the
 * end and stores the list, and closeXmlFile closes the reader. The calls must come in that order,
 * since the later two use the reader openXmlFiles leaves open.
 */
package ch.nortetia.ntic.ooo;

import ch.nortetia.ntic.util.Files;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Category;

public class XmlFileTreatment {

	/**
	 * The line-splitting pass reads from it, then it is reopened on the rewritten file and stays
	 * open until closeXmlFile.
	 */
	private BufferedReader xmlInputFile;
	private BufferedWriter xmlOutputFile;
	private String path;
	/**
	 * Flat list filled by buildImagesList; see there for its layout.
	 */
	private Vector imagesList;
	static final Category CAT = Category.getInstance(ch.nortetia.ntic.ooo.XmlFileTreatment.class.getName());
	static final Category GET_IMAGE_LIST = Category.getInstance(ch.nortetia.ntic.ooo.XmlFileTreatment.class.getName()
			+ ".GET_IMAGE_LIST");
	static final Category OPEN_XML_FILES = Category.getInstance(ch.nortetia.ntic.ooo.XmlFileTreatment.class.getName()
			+ ".OPEN_XML_FILES");
	static final Category CLOSE_XML_FILES = Category.getInstance(ch.nortetia.ntic.ooo.XmlFileTreatment.class.getName()
			+ ".CLOSE_XML_FILES");
	static final Category BUILD_IMAGES_LIST = Category.getInstance(ch.nortetia.ntic.ooo.XmlFileTreatment.class.getName()
			+ ".BUILD_IMAGES_LIST");
	static final Category RELINE = Category.getInstance(ch.nortetia.ntic.ooo.XmlFileTreatment.class.getName()
			+ ".RELINE");

	private static final Character BRACKET_OPEN = new Character('<');
	private static final String BRACKET_CLOSE = new String(">");
	private static final String TAG_DRAW_IMAGE = new String("draw:image");
	/**
	 * The opening quote is part of each marker, so the value starts right after it; the href
	 * marker also takes the '#' before the picture name.
	 */
	private static final String TAG_SVG_WIDTH = new String("svg:width=\"");
	private static final String TAG_SVG_HEIGHT = new String("svg:height=\"");
	private static final String TAG_XLINK_HREF = new String("xlink:href=\"#");
	private static final String TAG_LINE_RETURN = new String("\n");
	private static final String TAG_QUOTE = new String("\"");

	public XmlFileTreatment() {
	}

	/**
	 * For each line holding "draw:image", adds the width, height and path-prefixed picture name,
	 * each only when found, so entries come in threes only when all three attributes are on that
	 * line. E.g. path "/d/unzip/" and a line with svg:width="2cm" svg:height="1cm"
	 * xlink:href="#Pictures/a.png" add "2cm", "1cm", "/d/unzip/Pictures/a.png". The earlier line
	 * splitting keeps one element on one line.
	 */
	public void buildImagesList() {
		BUILD_IMAGES_LIST.info("Entered in the buildImageList method");
		int index;
		// A local list that shadows the field, so each call starts empty.
		Vector imagesList = new Vector();
		String inputLine = null;
		try {
			while ((inputLine = xmlInputFile.readLine()) != null) {
				if (inputLine.indexOf(TAG_DRAW_IMAGE) > -1) {
					if ((index = inputLine.indexOf(TAG_SVG_WIDTH)) > -1)
						imagesList.addElement(inputLine.substring(index + TAG_SVG_WIDTH.length(), inputLine
								.indexOf(TAG_QUOTE, index + TAG_SVG_WIDTH.length())));
					if ((index = inputLine.indexOf(TAG_SVG_HEIGHT)) > -1)
						imagesList.addElement(inputLine.substring(index + TAG_SVG_HEIGHT.length(), inputLine
								.indexOf(TAG_QUOTE, index + TAG_SVG_HEIGHT.length())));
					// Takes the name from "#" to the closing quote and prefixes the directory path.
					if (inputLine.indexOf(TAG_XLINK_HREF) > -1)
						imagesList.addElement(getPath()
								+ inputLine.substring(inputLine.indexOf(TAG_XLINK_HREF) + TAG_XLINK_HREF.length(),
										inputLine.indexOf(TAG_QUOTE, inputLine.indexOf(TAG_XLINK_HREF) + TAG_XLINK_HREF.length())));
				}
			}
		}
		catch (IOException ex) {
			BUILD_IMAGES_LIST.error("IOException", ex);
		}
		// Runs after a read error too, so the part read so far is stored.
		setImagesList(imagesList);
		BUILD_IMAGES_LIST.info("Out of the buildImageList method");
	}

	public void closeXmlFile() {
		try {
			xmlInputFile.close();
		} catch (IOException ex) {
			CLOSE_XML_FILES.error("IOException", ex);
		}
	}

	public Vector getImagesList() {
		return imagesList;
	}

	public String getPath() {
		return path;
	}

	/**
	 * path is a directory with its trailing separator, since file names are appended directly,
	 * e.g. "/d/unzip/" opens "/d/unzip/content.xml".
	 */
	public void openXmlFiles(String path) throws IOException {
		OPEN_XML_FILES.info("Entered in the openXmlFiles method");
		setPath(path);
		try {

			xmlInputFile = new BufferedReader(new FileReader(path + "content.xml"));
			xmlOutputFile = new BufferedWriter(new FileWriter(path + "content2.xml"));
			relineFile();
			// Both streams are closed before the rename so the rewritten copy is complete on disk.
			xmlInputFile.close();
			xmlOutputFile.close();
			// The new name comes first, as in SxwFileTreatment's restore, so the relined copy
			// takes the name content.xml.
			Files.changeFileName(path + "content.xml", path + "content2.xml");
			// Reopened on the rewritten file and left open for buildImagesList.
			xmlInputFile = new BufferedReader(new FileReader(path + "content.xml"));
		} catch (FileNotFoundException ex) {
			OPEN_XML_FILES.error("File not found", ex);
			throw ex;
		} catch (IOException ex1) {
			OPEN_XML_FILES.error("IOException", ex1);
			throw ex1;
		}
		OPEN_XML_FILES.info("Out of the openXmlFiles method");
	}

	/**
	 * Writes one line per '>', e.g. "<a><b>x" gives "<a>" and "<b>". Text after the last '>' on an
	 * input line is carried, after a space, to the next one, so a tag split over lines is joined.
	 */
	private void relineFile() throws IOException {
		RELINE.info("Entered in the relineFile method");
		String inputLine = null;
		String outputLine = null;
		String rest = "";
		int index = 0;
		try {
			while ((inputLine = xmlInputFile.readLine()) != null) {
				inputLine = rest + inputLine;
				// Each pass writes up to and including the first '>' plus a newline and keeps what
				// follows, until no '>' is left.
				while (inputLine.indexOf(BRACKET_CLOSE) != -1) {
					if ((index = inputLine.indexOf(BRACKET_CLOSE)) != -1) {
						xmlOutputFile.write(inputLine.substring(0, index + 1) + TAG_LINE_RETURN);
						inputLine = inputLine.substring(index + 1);
					}
				}
				// E.g. lines "<a b" and "c>" give "<a b c>" on one output line.
				rest = inputLine.length() > 0 ? inputLine + " " : "";
			}
			// Text after the last '>' of the file is written trimmed and with no newline.
			xmlOutputFile.write(rest.trim());
		}
		catch (IOException ex) {
			RELINE.error("IOException", ex);
			throw ex;
		}
		RELINE.info("Out of the relineFile method");
	}

	public void setImagesList(Vector imagesList) {
		this.imagesList = imagesList;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
