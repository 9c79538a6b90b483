/*
 * Reads and writes the VersionInfo section of version.ini, found in the same registry-derived
 * server folder, through ini4j. getInstance creates the single instance, init loads the file and
 * checks only that the server folder resolves, and a failure clears the instance so the next call
 * retries. Each setter puts one key into the loaded section and stores the whole file.
 */
package com.gardevik.tbq.conf;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import org.ini4j.Config;
import org.ini4j.Ini;
import org.ini4j.Profile;

public class VersionConfiguration {
	private static VersionConfiguration conf = null;

	private static String serverPath = null;
	/**
	 * The loaded INI document; save stores all of it back to the file it was loaded from.
	 */
	private org.ini4j.Ini ini;
	/**
	 * Live view of the VersionInfo section; it is null when the file has no such section, so the
	 * getters and setters need it present.
	 */
	private Profile.Section version_section;


	private static final String VERSIONCONF = "version.ini";
	private static final String SHELLFOLDER = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders";
	private static final String COMMONDOCUMENTS = "Common Documents";
	private static final String TBQSCSERVER_DIR = "\\Cubicost\\TBQ SC\\Server";

	private static String VERSIONINFO = "VersionInfo";
	private static final String MAJORVERSION = "MajorVersion";
	private static final String MINORVERSION = "MinorVersion";
	private static final String RVERSION = "Rversion";
	private static final String BUILDVERSION = "buildversion";
	
	public String getMajorVersion() {
		return version_section.get(MAJORVERSION);
	}

	public void setMajorVersion(String value) {
		try {
			// The value is put before the store; if the store throws an IOException it is only
			// printed and the change stays in memory.
			version_section.put(MAJORVERSION, value);
			save();
		} catch (IOException  e) {
			e.printStackTrace();
		}
	}
	
	public String getMinorversion() {
		return version_section.get(MINORVERSION);
	}
	
	public void setMinorversion(String value) {
		try {
			version_section.put(MINORVERSION, value);
			save();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public String getRversion() {
		return version_section.get(RVERSION);
	}
	
	public void setRversion(String value) {
		try {
			version_section.put(RVERSION, value);
			save();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public String getBuildversion() {
		return version_section.get(BUILDVERSION);
	}
	
	public void setBuildversion(String value) {
		try {
			version_section.put(BUILDVERSION, value);
			save();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	private VersionConfiguration() {
	}

	public void validate() throws Exception {

		String serverDir = getServerDir();
		if (serverDir == null || serverDir.isEmpty()) {
			throw new Exception("not serverDir");
		}
	}
	
	/**
	 * 服务器根目录
	 * @return
	 * 		返回服务器根目录。根目录的路径读取注册表获得。
	 * 		HKEY_LOCAL_MACHINE\SOFTWARE\Microsoft\Windows\CurrentVersion\Explorer\ Shell Folders
	 * 		Common Documents
	 *  	（Common Documents路径）\Cubicost\TBQ SC\Server
	 * 		例如 F:\TBQ SC\Cubicost\TBQ SC\Server
	 * @throws Exception
	 */
	public String getServerDir() throws Exception {
		if (serverPath == null) {
			String value = WinRegistry.readString(WinRegistry.HKEY_LOCAL_MACHINE, SHELLFOLDER, COMMONDOCUMENTS);
			if (value != null) {
				serverPath = (value + TBQSCSERVER_DIR).replace("\\", File.separator);
			}
		}
		return serverPath;
	}
	
	private void save() throws IOException {
		ini.store();
	}

	private void init(String confFile) throws Exception {
		try {
			System.out.println(confFile);
			Config cfg = new Config();
			// Escaping is turned off so backslashes in values are read and written as they appear
			// in the file.
			cfg.setEscape(false);
			ini = new Ini();
			ini.setConfig(cfg);
			ini.setFile(new File(confFile));
			ini.load();
			version_section = ini.get(VERSIONINFO);
			conf.validate();
		} catch (MalformedURLException e) {
			// A MalformedURLException is rethrown without printing; every other error is printed
			// first, and both become IllegalArgumentException.
			throw new IllegalArgumentException();
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalArgumentException();
		}
	}

	public static synchronized VersionConfiguration getInstance() throws Exception {
		if (conf == null) {
			conf = new VersionConfiguration();
			String confFile = conf.getServerDir() + File.separator + VERSIONCONF;
			try {
				conf.init(confFile);
			} catch (Exception e) {
				// Clearing the field on failure lets a later call try loading the file again.
				conf = null;
				throw e;
			}
		}
		return conf;
	}
}
