/*
 * Turns an .sxw document into a plain zip archive, unpacks it into an "unzip/" folder beside it,
 * and later packs that folder back into the same file. unzipSxwFile derives the .zip path, renames
 * the document to it, extracts it with unzipDirArchive and deletes the archive. zipIntoSxwFile
 * builds a new archive from the folder with zip and zipFiles, then renames it back to the .sxw
 * path. pathZipFile is set only by unzipSxwFile or setPathZipFile, so one of them must run before
 * zipIntoSxwFile. Both steps find the folder's directory from the last '/' of their path.
 */
package ch.nortetia.ntic.ooo;

import ch.nortetia.ntic.util.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Category;

public class SxwFileTreatment {
	/**
	 * Separate categories, named with ".ZIP" and ".UNZIP" suffixes, let packing and unpacking logs
	 * be tuned apart.
	 */
	static final Category CAT = Category.getInstance(ch.nortetia.ntic.ooo.SxwFileTreatment.class.getName());
	static final Category ZIP = Category.getInstance(ch.nortetia.ntic.ooo.SxwFileTreatment.class.getName() + ".ZIP");
	static final Category UNZIP = Category.getInstance(ch.nortetia.ntic.ooo.SxwFileTreatment.class.getName() + ".UNZIP");
	/**
	 * Shared by zip and zipFiles: zip opens it and zipFiles writes each entry into it during the
	 * recursion.
	 */
	ZipOutputStream cpZipOutputStream = null;

	private String pathSxwFile;
	private String pathZipFile;
	/**
	 * Set by zip on each call to the folder it packs and the archive it writes.
	 */
	String strSource = "", strTarget = "", strSubstring = "";

	

	public SxwFileTreatment(String pathInput) {
		setPathSxwFile(pathInput);
	}

	public String getPathSxwFile() {
		return pathSxwFile;
	}

	public String getPathZipFile() {
		return pathZipFile;
	}

	public void setPathSxwFile(String pathSxwFile) {
		this.pathSxwFile = pathSxwFile;
	}

	public void setPathZipFile(String pathZipFile) {
		this.pathZipFile = pathZipFile;
	}


	public void unzipDirArchive(File inFile) throws IOException {
		UNZIP.info("Entered in the unzipDirArchive");
		ZipEntry entry = null;
		ZipInputStream zis = new ZipInputStream(new FileInputStream(inFile));
		FileOutputStream fos = null;
		byte[] buffer = new byte[4096];
		// The folder is "unzip/" in the directory of the zip path, e.g. "/docs/a.zip" gives
		// "/docs/unzip/"; with no '/' the index is 0 and the folder is the relative "unzip/".
		String path = getPathZipFile().substring(0, getPathZipFile().lastIndexOf("/") + 1) + "unzip/";
		File unzipDir = new File(path);
		// An existing folder is reused, so files already in it stay and same-named entries
		// overwrite them.
		unzipDir.mkdir();
		while ((entry = zis.getNextEntry()) != null) {
			UNZIP.info("Inflating: " + entry.getName());
			// Missing parent folders are created too. A failure ends the whole JVM with status -6.
			if (entry.getName().indexOf("/") != -1) {
				int endIndex = entry.getName().lastIndexOf('/');
				String dirName = entry.getName().substring(0, endIndex);
				UNZIP.debug("dirName is: " + dirName + ".");
				// entryFile also checks the parent folder, so a name like "../x/y" is refused
				// before any directory is made.
				File newDir = entryFile(unzipDir, dirName);
				if (!newDir.exists()) {
					if (!newDir.mkdirs()) {
						UNZIP.info("Uncompress: Cannot create directory " + dirName + ".");
						System.exit(-6);
					}
				}
			}
			// A folder entry such as "Pictures/" only needs the folder, made above.
			if (entry.isDirectory()) continue;
			fos = new FileOutputStream(entryFile(unzipDir, entry.getName()));
			int read;
			// read returns -1 at the end of the current entry, not of the archive, so each file
			// gets only its own bytes.
			while ((read = zis.read(buffer)) != -1) {
				fos.write(buffer, 0, read);
			}
			fos.close();
		}
		zis.close();
		UNZIP.info("Out of the unzipDirArchive");
	}

	/**
	 * Resolves an entry name under baseDir and throws IOException when its canonical path does not
	 * begin with baseDir's canonical path plus a separator; e.g. base "/docs/unzip" accepts
	 * "Pictures/p.png" but refuses "../a.xml". The trailing separator stops a sibling such as
	 * "/docs/unzip2" from passing the prefix test.
	 */
	private static File entryFile(File baseDir, String name) throws IOException {
		File target = new File(baseDir, name);
		String basePath = baseDir.getCanonicalPath() + File.separator;
		if (!target.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Entry is outside of the target directory: " + name);
		}
		return target;
	}

	public void unzipSxwFile() throws IOException {
		UNZIP.info("Entered in the unzipSxwFile method");
		// Drops the last four characters, taken as the extension, e.g. "/docs/a.sxw" becomes
		// "/docs/a.zip".
		String zipPath = getPathSxwFile().substring(0, getPathSxwFile().length() - 4) + ".zip";
		setPathZipFile(zipPath);
		UNZIP.info(zipPath);
		Files.changeFileName(getPathZipFile(), getPathSxwFile());
		try {
			File fZipFile = new File(getPathZipFile());
			unzipDirArchive(fZipFile);
			// Reached only after a full extract, so only then is the archive deleted.
			fZipFile.delete();
		} catch (IOException ex) {
			UNZIP.error("IOException", ex);
			// The document, left whole, gets its name back and the caller stops.
			Files.changeFileName(getPathSxwFile(), getPathZipFile());
			throw ex;
		}
		UNZIP.info("out of the unzipSxwFile method");
	}

	/**
	 * Packs the "unzip/" folder beside the .sxw path into the zip path. Every exception is logged
	 * and swallowed, so the caller cannot tell whether the archive was written; with no zip path
	 * set, opening the stream fails and nothing is packed.
	 */
	private void zip() {
		ZIP.info("Entered in the zip method");
		try {
			strSource = getPathSxwFile().substring(0, getPathSxwFile().lastIndexOf("/") + 1) + "unzip/";
			strTarget = getPathZipFile();
			File cpFile = new File(strSource);
			// With no source, nothing is written and the method returns early.
			if (!(cpFile.isFile()) && !(cpFile.isDirectory())) {
				ZIP.info("\nSource file/directory Not Found!");
				return;
			}

			if (cpFile.isDirectory()) {
				strSubstring = strSource;
			} else {
				strSubstring = "";
			}

			cpZipOutputStream = new ZipOutputStream(new FileOutputStream(strTarget));
			cpZipOutputStream.setLevel(Deflater.BEST_COMPRESSION);

			zipFiles(cpFile);
			cpZipOutputStream.finish();
			cpZipOutputStream.close();
			ZIP.info("\n Finished creating zip file " + strTarget + " from source " + strSource);
			// zipFiles has already deleted the folder's contents, so the empty folder itself can
			// be removed here.
			cpFile.delete();
		} catch (Exception e) {
			ZIP.error("Exception", e);
		}
		ZIP.info("out of the zip method");
	}

	/**
	 * Walks the tree depth-first: a folder's children are zipped, then each is deleted, which for
	 * a sub-folder succeeds because its own children went first. A file becomes one entry holding
	 * all its bytes; folders get no entry of their own.
	 */
	private void zipFiles(File cpFile) {
		ZIP.info("Entered in the zipFiles method for : " + cpFile);
		if (cpFile.isDirectory()) {
			File fList[] = cpFile.listFiles();
			for (int i = 0; i < fList.length; i++) {
				zipFiles(fList[i]);
				fList[i].delete();
			}
		} else {
			try {
				ZIP.debug("cpFile.getPath () : " + cpFile.getPath() + " longueur : " + cpFile.getPath().length());
				ZIP.debug("cpFile.getPath () : " + cpFile.getPath() + " lastIndexOf : "
						+ cpFile.getPath().lastIndexOf("unzip/"));
				// The entry name is the path after the last "unzip/", e.g.
				// "/docs/unzip/Pictures/p.png" gives "Pictures/p.png"; this relies on '/' being
				// the separator in the path.
				String strZipEntryName = cpFile.getPath().substring(cpFile.getPath().lastIndexOf("unzip/") + 6,
						cpFile.getPath().length());
				ZIP.debug("strZipEntryName : " + strZipEntryName);
				// The whole file is held in memory, in an array sized by its length cast to int.
				byte[] b = new byte[(int) cpFile.length()];
				FileInputStream cpFileInputStream = new FileInputStream(cpFile);
				cpFileInputStream.read(b, 0, (int) cpFile.length());
				cpFileInputStream.close();
				ZipEntry cpZipEntry = new ZipEntry(strZipEntryName);
				cpZipOutputStream.putNextEntry(cpZipEntry);
				cpZipOutputStream.write(b, 0, (int) cpFile.length());
				cpZipOutputStream.closeEntry();
			} catch (Exception e) {
				// An error on one file is logged and the walk goes on with the others.
				ZIP.error("Exception", e);
			}
		}
		ZIP.info("Out of the zipFiles method");
	}

	public void zipIntoSxwFile() throws IOException {
		ZIP.info("Entered in the zipSxwFile method");
		zip();
		ZIP.debug("SXW Path : " + getPathSxwFile());
		ZIP.debug("ZIP Path : " + getPathZipFile());
		// Same argument order as the restore in unzipSxwFile, so the new archive takes the
		// document path; it runs even if zip failed.
		Files.changeFileName(getPathSxwFile(), getPathZipFile());
		ZIP.info("out of the zipSxwFile method");
	}
}
