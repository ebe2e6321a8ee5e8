/*
 * Rescales the images of an OpenOffice .sxw document to the sizes its layout gives them, at 99
 * DPI. main unpacks the file, gets from XmlFileTreatment a list of size strings and names, and
 * turns each cm, pt or pi value into whole pixels. Millimetres and inches are first rewritten as
 * centimetres. ImagesTreatment then reads that list as width, height, name triples and resizes the
 * files. The document is zipped again only after that.
 */
import ch.nortetia.ntic.imageries.ImagesTreatment;
import ch.nortetia.ntic.ooo.SxwFileTreatment;
import ch.nortetia.ntic.ooo.XmlFileTreatment;

import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class ImagerieOOo{
	
	/**
	 * 2.54 centimetres per inch, so DPI divided by it gives pixels per
	 * centimetre: 99 / 2.54 ≈ 38.98.
	 */
	final static double CM_PER_INCH = 2.54;
	final static int DPI = 99;
	final static double CONVERSION_CM_TO_PIXEL =(DPI/CM_PER_INCH);
	final static double PT_PER_INCH = 72;
	/**
	 * 99 / 72 = 1.375 pixels per point, so 12pt gives 16.5, truncated to 16.
	 */
	final static double CONVERSION_PT_TO_PIXEL = (DPI/PT_PER_INCH);
	final static double PI_PER_INCH = 6;
	/**
	 * 99 / 6 = 16.5 pixels per pica.
	 */
	final static double CONVERSION_PI_TO_PIXEL = (DPI/PI_PER_INCH);
	static Logger logger = Logger.getLogger(ImagerieOOo.class.getName());
	private String path;
	
	ImagerieOOo(String pathSxwFile){
		// The extension is appended only when missing, so "report" and "report.sxw" both become
		// "report.sxw".
		String path = null;
		if(pathSxwFile.endsWith(".sxw")) path = pathSxwFile;
		else path = pathSxwFile+".sxw";
		this.setPath(path);
	}
	
	/**
	 * The cast truncates toward zero, so 2 cm gives 77.95 and becomes 77 pixels.
	 */
	public static int doCmToPixel(double size){
		return (int) (CONVERSION_CM_TO_PIXEL*size);
	}

	public static int doPiToPixel(double size){
		return (int) (CONVERSION_PI_TO_PIXEL*size);
	}

	public static int doPtToPixel(double size){
		return (int) (CONVERSION_PT_TO_PIXEL*size);
	}

	public String getPath() {
		return path;
	}
	
	public static void main(String[] arg) throws IOException {
		// The properties file is resolved against the working directory.
		PropertyConfigurator.configure("imagerieOOo.properties");
		String unity;
		String sSize;
		Vector imagesList;
		int i;
		int sizeImage;
		Vector imagesListInPixel = new Vector();
			logger.info("ImagerieOOo starts");
		// With no argument only the start message is logged.
		if(arg.length > 0 && arg[0] != null){
			logger.debug("arg[0] est différent de zéro");
			SxwFileTreatment sft;
			ImagerieOOo imagerie;
			XmlFileTreatment xft;
			Double dSize;
			int sizeOfImagesList;
				  
			imagerie = new ImagerieOOo(arg[0]);
			sft = new SxwFileTreatment(imagerie.getPath());
			xft = new XmlFileTreatment();
			
			sft.unzipSxwFile();
			// The XML sits in "unzip/" beside the document, e.g. "/docs/a.sxw" gives
			// "/docs/unzip/"; a path without '/' gives plain "unzip/".
			String pathXml = imagerie.getPath().substring(0, imagerie.getPath().lastIndexOf("/")+1)+"unzip/";
			xft.openXmlFiles(pathXml);
			xft.buildImagesList();
			xft.closeXmlFile();
			imagesList = xft.getImagesList();
			sizeOfImagesList = imagesList.size();
			
			for(i=0; i<sizeOfImagesList; i++){
				sSize = imagesList.elementAt(i).toString();
				// Millimetres and inches are first written as centimetres, e.g. "20mm" gives "2.0cm".
				if(sSize.endsWith("mm")) sSize = (new Double(sSize.substring(0,sSize.length()-2)).doubleValue()/10)+"cm";
				if(sSize.endsWith("inch")) sSize = (new Double(sSize.substring(0,sSize.length()-4)).doubleValue()*CM_PER_INCH)+"cm";
				// The unit is the last two characters, so every entry must be at least two
				// characters long.
				unity = sSize.substring(sSize.length()-2);
				if (unity.compareTo("cm")==0){
					  dSize = new Double(sSize.substring(0,sSize.length()-2));
					  sizeImage = imagerie.doCmToPixel(dSize);
					  imagesListInPixel.addElement(new Integer(sizeImage));
					  logger.info("sizeImage : "+sizeImage);
				  }
				  else{
					  if(unity.compareTo("pt")==0){
						  dSize = new Double(sSize.substring(0,sSize.length()-2));
						  sizeImage = imagerie.doPtToPixel(dSize);
						  imagesListInPixel.addElement(new Integer(sizeImage));
						  logger.info("sizeImage : "+sizeImage);
					  }
					  else{
						  if(unity.compareTo("pi")==0){
							  dSize = new Double(sSize.substring(0,sSize.length()-2));
							  sizeImage = imagerie.doPiToPixel(dSize);
							  imagesListInPixel.addElement(new Integer(sizeImage));
							  logger.info("sizeImage : "+sizeImage);
						  }else{
							  // Any other entry, such as an image name, passes through unchanged,
							  // which keeps the list in the order ImagesTreatment reads it.
							  imagesListInPixel.addElement(sSize);
							  logger.info("sSize : "+sSize);
						  }
					  }									
				  }
			  }
			  ImagesTreatment it = new ImagesTreatment(imagesListInPixel);
			  it.changeSizes();
			  // Repacking comes last so the archive holds the resized images.
			  sft.zipIntoSxwFile();
			logger.info("ImagerieOOo finishes");
		}
	}
	
	public void setPath(String path) {
		this.path = path;
	}
}
