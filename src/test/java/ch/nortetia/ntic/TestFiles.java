/*
 * Helpers that build test inputs in memory and move them through zip files. They make pictures
 * encoded by ImageIO and picture names in the form content.xml uses. They also write a map of
 * entry name to bytes into an archive in map order, and read an archive back into such a map.
 */
package ch.nortetia.ntic;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Builds the test documents: small pictures, and zips of named entries.
 */
public class TestFiles {

	/** A picture name as content.xml gives it: 45 characters after "#". */
	public static String pictureName(char c, String suffix) {
		// Puts 32 copies of c between the folder and the suffix, so 'A' with "png" gives
		// Pictures/, then 32 A's, then .png.
		return "Pictures/" + new String(new char[32]).replace('\0', c) + "." + suffix;
	}

	public static byte[] picture(String format, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.RED);
		// Only the left half is painted red, with width / 2 rounded down. The rest keeps the black
		// of a new TYPE_INT_RGB image.
		g.fillRect(0, 0, width / 2, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, format, out);
		return out.toByteArray();
	}

	public static BufferedImage read(byte[] bytes) throws IOException {
		return ImageIO.read(new ByteArrayInputStream(bytes));
	}

	public static void zip(File file, Map<String, byte[]> entries) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
			// putNextEntry closes the previous entry, so entries follow the map's order. close
			// then finishes the archive.
			out.putNextEntry(new ZipEntry(entry.getKey()));
			out.write(entry.getValue());
		}
		out.close();
	}

	public static Map<String, byte[]> unzip(File file) throws IOException {
		// A LinkedHashMap keeps the archive's entry order. A folder entry comes back as an empty
		// array.
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		ZipFile zip = new ZipFile(file);
		for (ZipEntry entry : Collections.list(zip.entries())) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			InputStream in = zip.getInputStream(entry);
			for (int read; (read = in.read(buffer)) != -1;) {
				out.write(buffer, 0, read);
			}
			entries.put(entry.getName(), out.toByteArray());
		}
		zip.close();
		return entries;
	}
}
