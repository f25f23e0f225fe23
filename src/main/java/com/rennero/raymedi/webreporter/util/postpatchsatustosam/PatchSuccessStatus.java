package com.rennero.raymedi.webreporter.util.postpatchsatustosam;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class PatchSuccessStatus {

	/** True when a patch log reports "Patch status: SUCCESS". */
	public static boolean getPatchStatus() throws IOException {
		for (File log : AttachementFile.patchLogs()) {
			// A whole line must equal the text exactly; readAllLines decodes UTF-8.
			if (Files.readAllLines(log.toPath()).contains("Patch status: SUCCESS")) {
				return true;
			}
		}
		return false;
	}
}
