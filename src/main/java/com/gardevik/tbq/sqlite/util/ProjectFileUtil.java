/*
 * Extracts only the entry named project.db from a zip archive into a destination directory,
 * reports the extracted file's absolute path by appending it to a caller-supplied StringBuilder,
 * and then deletes the source archive. The copy runs through one 1024-byte buffer held by the
 * instance, so concurrent calls on one instance share that buffer.
 */
package com.gardevik.tbq.sqlite.util;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class ProjectFileUtil {

	/**
	 * Reused copy buffer; each read fills at most 1024 bytes, and only the first len bytes are
	 * written.
	 */
	private byte _byte[] = new byte[1024];
	private static final String PROJECT_DB = "project.db";

	public boolean upzipFile(String sourceZip, String destDir, StringBuilder dbFilePath) throws IOException {
		boolean isUnzipSuccess = false;

		Preconditions.checkNotNull(sourceZip);
		Preconditions.checkNotNull(destDir);

		File sourceZipFile = new File(sourceZip);
		File destDirFile = new File(destDir);
		// This check throws before the try block, so a missing or unreadable archive is not
		// deleted.
		Preconditions.checkArgument(sourceZipFile.exists() && sourceZipFile.isFile() && sourceZipFile.canRead());

		ZipFile _zipFile = null;
		try {
			_zipFile = new ZipFile(sourceZipFile, "UTF-8");
			Enumeration<?> entries = _zipFile.getEntries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				// only the project database is extracted
				if (Objects.equal(PROJECT_DB, entry.getName())) {
					File _file = new File(destDirFile + File.separator + entry.getName());
					if (entry.isDirectory()) {
						_file.mkdirs();
					} else {
						InputStream _in = null;
						OutputStream _out = null;
						try {
							File _parent = _file.getParentFile();
							if (!_parent.exists()) {
								_parent.mkdirs();
							}
							_in = _zipFile.getInputStream(entry);
							_out = new FileOutputStream(_file);
							int len = 0;
							while ((len = _in.read(_byte)) > 0) {
								_out.write(_byte, 0, len);
							}
						} finally {
							if (_in != null) {
								_in.close();
							}
							if (_out != null) {
								_out.flush();
								_out.close();
							}
						}
					}
				}
			}
			// Success is judged by listing destDir afterwards, so a project.db already present
			// there from earlier also counts as success even if the archive held none.
			if (destDirFile.exists() && destDirFile.isDirectory()) {
				for (File f : destDirFile.listFiles()) {
					if (Objects.equal(f.getName(), PROJECT_DB)) {
						isUnzipSuccess = true;
						dbFilePath.append(f.getAbsolutePath());
						break;
					}
				}
			}
		} catch (IOException e) {
			throw e;
		} finally {
			if (_zipFile != null) {
				try {
					_zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs on success or failure once the try is entered, removing the source archive;
			// deletefile only prints its own exceptions.
			deletefile(sourceZip);
		}
		return isUnzipSuccess;
	}

	private void deletefile(String delpath) {
		try {
			File file = new File(delpath);
			if (file.isFile() && file.canWrite()) {
				file.delete();
			} else if (file.isDirectory()) {
				String filelist[] = file.list();
				for (int i = 0; i < filelist.length; i++) {
					deletefile(delpath + File.separator + filelist[i]);
				}
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
