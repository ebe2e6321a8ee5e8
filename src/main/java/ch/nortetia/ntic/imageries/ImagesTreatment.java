package ch.nortetia.ntic.imageries;

import ij.io.GifEncoder;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.apache.log4j.Category;

/**
 * Resizes the images listed in the document and writes each one back over its original file.
 */
public class ImagesTreatment{
	
	private BufferedImage image; // the image to treat
	private Vector imagesList; // the imagesList created with the parsing of xml file
	private double ratio; // the ratio resized / original
	private String type; // the type of the image (png, jpg, gif)
	static final Category CAT = Category.getInstance(ImagesTreatment.class.getName());
	static final Category CHANGE_SIZE = Category.getInstance(ImagesTreatment.class.getName()+".CHANGE_SIZE");
	static final Category OPEN_IMAGE = Category.getInstance(ImagesTreatment.class.getName()+".OPEN_IMAGE");
	static final Category SAVE_AS_GIF = Category.getInstance(ImagesTreatment.class.getName()+".SAVE_AS_GIF");
	static final Category SAVE_IMAGE = Category.getInstance(ImagesTreatment.class.getName()+".SAVE_IMAGE");
	static final Category BUFFERED_IMAGE = Category.getInstance(ImagesTreatment.class.getName()+".BUFFERED_IMAGE");
	static final Category RESIZER = Category.getInstance(ImagesTreatment.class.getName()+".RESIZER");
	
	/**
	 * the constructor of class ImageTreatment which put in the property imagesList the Vector created with the parsing of the xml file
	 * @param imagesListInput
	 */
	public ImagesTreatment(Vector imagesListInput){
		this.setImagesList(imagesListInput);
		CAT.info("Entered the ImageTreatment constructor.");
	}
	
	/**
	 * this method do the resize of images when they are in sxw files and gives the new sizes to the images
	 *
	 */
	public void changeSizes(){
		CHANGE_SIZE.info("Entered the changeSize method");
		int height;
		String name;
		int width;
		Vector imagesList = this.getImagesList();
		int sizelist = imagesList.size();
		// The list is read in triples of width, height and name. The two i++ inside the body plus
		// the loop step move i to the next triple. The list size must be a multiple of three, and
		// the first two items of each triple must be Integer.
		for(int i=0; i<sizelist; i++){
			width = ((Integer) imagesList.elementAt(i++)).intValue();
			height = ((Integer) imagesList.elementAt(i++)).intValue();
			name = (String)imagesList.elementAt(i);
			this.openImage(name);
			// The image is null when reading failed or ImageIO found no reader for the file. That
			// entry is then skipped and logged.
			if(this.getImage()!=null){
				this.resizer(width, height);
				this.defineTypeOfImage(name);
				this.saveImage(name);
			}else{
				CHANGE_SIZE.error("The image is null, path = "+name);
			}
		}
		CHANGE_SIZE.info("out of the changeSize method");
	}

	/**
	 * Stretches source to fill target, so a 100x50 source drawn into a 200x100 target is scaled by
	 * 2 on both axes.
	 */
	public static BufferedImage copy(BufferedImage source, BufferedImage target){
		Graphics2D g2 = target.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		double scalex = (double) target.getWidth() / source.getWidth();
		double scaley = (double) target.getHeight() / source.getHeight();
		AffineTransform xform = AffineTransform.getScaleInstance(scalex, scaley);
		g2.drawRenderedImage(source, xform);
		g2.dispose();
		return target;
	}

	/**
	 * The type is the last three characters, so "a.png" gives "png". Any other suffix matches no
	 * branch of saveImage, and the file is left as it was.
	 */
	public void defineTypeOfImage(String path){
		this.setType(path.substring(path.length()-3));
	}

	public static GraphicsConfiguration getDefaultConfiguration(){
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gd = ge.getDefaultScreenDevice();
		return gd.getDefaultConfiguration();
	}
	
	public BufferedImage getImage(){
		return this.image;
	}
	
	/**
	 * this method returns the list of the images present in the sxw file (the name and the sizes)
	 * @return the imagesList in a vector
	 */
	public Vector getImagesList(){
		return this.imagesList;
	}
	
	/**
	 * This returns an empty image of the requested size with the source's transparency. Its pixels
	 * are filled afterwards by copy. A null gc falls back to the default screen configuration.
	 */
	public static BufferedImage getScaledInstance(BufferedImage image, int width, int height, GraphicsConfiguration gc){
		if (gc == null){
			gc = getDefaultConfiguration();
			}
		int transparency = image.getColorModel().getTransparency();
		return gc.createCompatibleImage(width, height, transparency);
	}

	public String getType(){
		return this.type;
	}

	/**
	 * it opens the image and put it in a BufferedImage
	 * @param path is the path of the image in the sxw file
	 */
	public void openImage(String path){
		File imageFile = new File(path);
		try{
			BufferedImage bImage = ImageIO.read(imageFile);
			this.setImage(bImage);
		}catch(IOException ex){
			// The image is cleared so the one from the previous entry is not resized and saved
			// under this name.
			this.setImage(null);
			OPEN_IMAGE.error("OpenImage not open", ex);
		}
	}

	/**
	 * this method is the resizer, it uses Image.getScaledInstance if the picture is smaller than the original
	 * and a GraphicsConfiguration (defined by the getDefaultConfiguration method) for the bigger
	 *
	 */
	private void resizer(int width, int height){
		RESIZER.info("entered in the resizer method");
		BufferedImage image = this.getImage();
		// Only the width is compared, with a tolerance of 2 pixels. For an original 300 wide,
		// targets from 298 to 302 leave the pixels unchanged, but the image is still saved.
		if(width < image.getWidth()-2){
			RESIZER.info("The picture is smaller than the original");
			// getScaledInstance returns a plain Image, which is converted back while keeping the
			// original color model.
			this.setImage(this.toBufferedImage(image.getScaledInstance(width, height, Image.SCALE_AREA_AVERAGING),image.getColorModel()));
		}else if(width > image.getWidth()+2){
			RESIZER.info("The picture is bigger than the original");
			GraphicsConfiguration gc = getDefaultConfiguration();
			this.setImage(copy(image, getScaledInstance(image, width, height, gc)));
		}
		RESIZER.info("out of resizer method");
	}

	/**
	 * it saves the picture in gif format
	 * @param gifImage the picture to save
	 * @param path	the path of the original gif image
	 */
	public void saveAsGif(BufferedImage gifImage, String path){
		File file = new File(path);
		try{
			// Any existing file is deleted and recreated empty before encoding.
			if(file.exists()) file.delete();
			file.createNewFile();		
		}catch(IOException e2){
			SAVE_AS_GIF.error("gif file not created",e2);
		}
		try{
			OutputStream out = new FileOutputStream(file);
			GifEncoder encoder = new GifEncoder(gifImage);
			encoder.write(out);
			out.flush();
			out.close();
		}catch(FileNotFoundException e2){
			SAVE_AS_GIF.error("gif file not found",e2);
		}catch(IOException ioe){
			SAVE_AS_GIF.error("IOException",ioe);
		}
	}

	/**
	 * save the image at the original path
	 * @param path the original path
	 */
	public void saveImage(String path){
		String type = this.getType();
		// Only png, jpg and gif are written.
		if(type.compareTo("png") == 0){
			try{
				ImageIO.write(this.getImage(), "png", new File(path));
			}catch (IOException ex){
				SAVE_IMAGE.error("The png image not saved", ex);
			}
		}else if(type.compareTo("jpg") == 0){
			try{
				ImageIO.write(this.getImage(), "jpg", new File(path));
			}catch(IOException ex){
				SAVE_IMAGE.error("The jpg image not saved", ex);
			}
		}else if(type.compareTo("gif") == 0){
			this.saveAsGif(this.getImage(),path);
		}
	}

	public void setImage(BufferedImage image){
		this.image = image;
	}

	public void setImagesList(Vector imagesList){
		this.imagesList = imagesList;
	}

	public void setType(String type){
		this.type = type;
	}

	/** Convert an Image to a BufferedImage using the given ColorModel. */
	public BufferedImage toBufferedImage(Image image, ColorModel cm){
		BUFFERED_IMAGE.info("Enter in the BufferedImage");
		// The same instance is returned when it is already a BufferedImage with an equal color
		// model. Otherwise the image is redrawn into a new raster.
		if(image instanceof BufferedImage){
			BufferedImage bi = (BufferedImage) image;
			if(cm.equals(bi.getColorModel()))return (bi);
		}
		int w = image.getWidth(null);
		int h = image.getHeight(null);
		boolean alphaPremultiplied = cm.isAlphaPremultiplied();
		WritableRaster raster = cm.createCompatibleWritableRaster(w, h);
		BufferedImage result = new BufferedImage(cm, raster, alphaPremultiplied, null);
		Graphics2D g = result.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		BUFFERED_IMAGE.info("return result");
		return (result);
	}
}
