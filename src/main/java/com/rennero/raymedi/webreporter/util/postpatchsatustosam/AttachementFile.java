package com.rennero.raymedi.webreporter.util.postpatchsatustosam;

import com.rennero.raymedi.common.util.SetupConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AttachementFile {

	/** The files of the patch log folder, none when the patch wrote no log. */
	static File[] patchLogs() {
		// listFiles returns null when the folder is missing or unreadable.
		File[] logs = new File(SetupConfig.appDir, "patchLog").listFiles();
		return logs == null ? new File[0] : logs;
	}

	/** Zips the patch log folder into patchLog.zip in the working folder. */
	public static File getFile() throws IOException {
		// A relative path, so the zip lands in the process working folder and replaces any earlier
		// one.
		File zip = new File("patchLog.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (File log : patchLogs()) {
				// Entries are flat, named by file name only.
				out.putNextEntry(new ZipEntry(log.getName()));
				Files.copy(log.toPath(), out);
				out.closeEntry();
			}
		}
		return zip;
	}
}
