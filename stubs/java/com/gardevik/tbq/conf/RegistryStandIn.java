package com.gardevik.tbq.conf;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * STAND-IN for the part of the Windows registry the server reads, for systems that have none.
 * Values come from a plain text file of "name=value" lines, such as
 * "Common Documents=/srv/tbq" and "stand_alone=1". The file is named by the system property
 * tbq.registry, else the environment variable TBQ_REGISTRY, else registry.txt in the working
 * folder. It is read on every call; a missing file or name reads as null.
 */
final class RegistryStandIn {

	private RegistryStandIn() {
	}

	static String read(String name) {
		String file = System.getProperty("tbq.registry", System.getenv("TBQ_REGISTRY"));
		Path path = Paths.get(file == null || file.isEmpty() ? "registry.txt" : file);
		if (!Files.isRegularFile(path)) {
			return null;
		}
		try {
			for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
				int eq = line.indexOf('=');
				if (eq > 0 && line.substring(0, eq).trim().equals(name)) {
					return line.substring(eq + 1).trim();
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + path, e);
		}
		return null;
	}
}
