package com.gardevik.tbq.conf;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.prefs.Preferences;

/**
 * Reads values of the Windows registry through the system's reg command and the JDK's
 * preferences. On other systems the values come from RegistryStandIn.
 */
public final class WinRegistry {
	public static final int HKEY_CURRENT_USER = 0x80000001;
	public static final int HKEY_LOCAL_MACHINE = 0x80000002;

	private WinRegistry() {
	}

	private static boolean isWindows() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}

	/**
	 * The string value named value under key in the hive hkey, or null when it is not there.
	 */
	public static String readString(int hkey, String key, String value) throws Exception {
		if (!isWindows()) {
			return RegistryStandIn.read(value);
		}
		String root = hkey == HKEY_LOCAL_MACHINE ? "HKLM" : "HKCU";
		Process process = new ProcessBuilder("reg", "query", root + "\\" + key, "/v", value)
				.redirectErrorStream(true).start();
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(process.getInputStream(), Charset.defaultCharset()))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String trimmed = line.trim();
				int type = trimmed.indexOf("REG_");
				if (type > 0 && trimmed.substring(0, type).trim().equalsIgnoreCase(value)) {
					String rest = trimmed.substring(type);
					int space = rest.indexOf(' ');
					return space < 0 ? "" : rest.substring(space).trim();
				}
			}
		} finally {
			process.waitFor();
		}
		return null;
	}

	/**
	 * The value name in the system preferences of this package, or null.
	 */
	public static String getNodeForPackage(String name) {
		if (!isWindows()) {
			return RegistryStandIn.read(name);
		}
		return Preferences.systemNodeForPackage(WinRegistry.class).get(name, null);
	}
}
