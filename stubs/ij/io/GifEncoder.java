package ij.io;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for ImageJ's old ij.io.GifEncoder, which no package registry serves. It holds only
 * what ImagesTreatment.saveAsGif calls, and hands the encoding on to the JDK's ImageIO GIF writer.
 */
public class GifEncoder {

	private BufferedImage image;

	public GifEncoder(BufferedImage image) {
		this.image = image;
	}

	public void write(OutputStream out) throws IOException {
		if (!ImageIO.write(image, "gif", out)) {
			throw new IOException("No GIF writer for this image");
		}
	}
}
