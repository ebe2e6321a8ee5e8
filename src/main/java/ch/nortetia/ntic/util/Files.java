package ch.nortetia.ntic.util;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Category;

/**
 * This class is a utility class for the handling of files.
 *
 *
 */
public class Files {

	static final String className = ch.nortetia.ntic.util.Files.class.getName();

	static final Category CAT = Category.getInstance(className);

	/**
	 * A child category of CAT, so it inherits CAT's level unless it is configured separately.
	 */
	static final Category CHANGE_FILE_NAME =
					  Category.getInstance(className + ".CHANGE_FILE_NAME");

	/**
	 * This method changes the <code>String file</code> into <code>String newName</code>.
	 * @param newName <code>file</code> changes into <code>String newName</code>.
	 * @param file <code>file</code> name.
	 * @throws IOException when the file cannot be renamed.
	 */
	static public void changeFileName(String newName, String file) throws IOException {
		//log4j
		CHANGE_FILE_NAME.info("Entered in the changeFileName method");
		// The target name is the first argument, the existing file the second; relative paths
		// resolve against the working directory.
		File fNewName = new File(newName);
		File fFile = new File(file);
		if (!fFile.renameTo(fNewName)) {
			throw new IOException("Cannot rename " + file + " to " + newName);
		}
		//log4j
		CHANGE_FILE_NAME.info("Entered in the changeFileName method");
	}
}
