package com.evvorix.msis.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks downloaded archives (question images, e-books) into a folder, keeping the paths of
 * their entries.
 */
public class ZipManager {

	/**
	 * Unpacks the zip at zipFilePath into destDir; true when every entry was written.
	 */
	public boolean unzip(String zipFilePath, String destDir) throws IOException {
		extract(zipFilePath, destDir);
		return true;
	}

	/**
	 * Unpacks an e-book (an EPUB is a zip) into destDir, so its OEBPS files can be shown; the book
	 * file itself stays where it is for the contents reader.
	 */
	public void unzipEpub(String zipFilePath, String destDir) throws IOException {
		extract(zipFilePath, destDir);
	}

	private void extract(String zipFilePath, String destDir) throws IOException {
		File dest = new File(destDir);
		ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFilePath));
		try {
			byte[] buffer = new byte[4096];
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int count;
					while ((count = zip.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
