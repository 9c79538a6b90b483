/*
 * Holds the server's settings as two JSON objects, StartParameters and Proxy, read from
 * serverconfig.json in a server folder built from a registry path, and exposes them through
 * getters and setters. getInstance creates the single instance, init loads both sections and runs
 * validate, and any failure clears the instance so the next call tries again. Setters, and getters
 * that fill in a missing value with a default, change start_section in memory and then call save,
 * which re-reads the file, puts both sections back into it and rewrites it. The net-lock and
 * stand-alone flags come from WinRegistry and are cached on the instance.
 */
package com.gardevik.tbq.conf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Base64;

import org.ini4j.Config;
import org.ini4j.Ini;
import org.ini4j.Profile;

public class ServerConfiguration {
	/**
	 * Shared instance set by getInstance; save and getPassword find the file through it, so it
	 * must be assigned before init runs.
	 */
	private static ServerConfiguration conf = null;

	/**
	 * Cached server root shared by all callers; while the registry read gives null it stays null
	 * and every call reads the registry again.
	 */
	private static String serverPath = null;

	/**
	 * In-memory StartParameters object; save writes it back whole, so every put on it reaches the
	 * file on the next successful save.
	 */
	private JSONObject start_section;
	/**
	 * Proxy object from the file, or null when the file has none; save writes it back only when it
	 * is non-null.
	 */
	private JSONObject proxy_section;

	/**
	 * null until first asked, then the cached registry answer; isLocal works the same way.
	 */
	private Boolean isNetLock = null;
	private Boolean isLocal = null;

	private static final String SERVERCONF = "serverconfig.json";
	private static final String SHELLFOLDER = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders";
	private static final String COMMONDOCUMENTS = "Common Documents";
	private static final String TBQSCSERVER_DIR = "\\Cubicost\\TBQ SC\\Server";

	private static final String HARD_LOCK = "SOFTWARE\\Cubicost\\TBQ ";
	private static final String LOCK = "Lock";

	private static String STARTPARAMETERS = "StartParameters";
	private static final String ACCOUNT = "account";
	private static final String PASSWORD = "password";
	private static final String ADMIN = "admin";
	private static final String BROKERURL = "brokerUrl";

	private static final String PROJECTS_DIR = "projects";
	private static final String REPORT_DIR = "report";
	private static final String CHECKINLOG_DIR = "checkInLog";
	private static final String BACKUP_DIR = "backup";
	private static final String COMRESOURCE_DIR = "comresource";
	private static final String OCR_DIR = "ocr";
    private static final String OCR_TEST_HOST = "ocrtesthost";

	private static final String OCRURL = "ocrUrl";
	private static final String VERSION = "version";

	private static final String OCRURL_V2 = "ocrUrlV2";

	private static final String MUST_SAME_VER = "MustSameVer";

	private static final String HAS_BIND_ACCOUNT = "hasbindaccount";

	private static final String BENCHMARK_DIR = "benchmark";

	//代理服务器
	private static String PROXY_SECTION = "Proxy";
	private static String PROXY_ACCOUNT = "account";
	private static String PROXY_PWD = "pwd";
	private static String PROXY_IP = "ip";
	private static String PROXY_PORT = "port";
	private static String ETENDER_PORT = "etenderPort";
	private static final String MQ_DB = "mq";
	private static final String PASSWORD_ENCRYPT = "passwordEncrypt";
	
	/**
	 * Returns null when StartParameters is absent; getEncryptPwd checks only for non-null, so any
	 * value of this key, even "0", turns on Base64 decoding.
	 */
	public String getPasswordEncrypt() {
		if (start_section != null) {
			return start_section.getString(PASSWORD_ENCRYPT);
		}
		return null;
	}
	
	public String getMustSameVer() {
		return start_section.getString(MUST_SAME_VER);
	}

	/**
	 * The value goes into memory before save; if save throws, the error is only printed and the
	 * new value stays in memory without reaching the file.
	 */
	public void setMustSameVer(String value) {
		try {
			start_section.put(MUST_SAME_VER, value);
			save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取服务器版本
	 * 
	 * @return
	 */
	public String getVersion() {
		return start_section.getString(VERSION);
	}

	/**
	 * 设置服务器版本
	 * 
	 * @param value
	 */
	public void setVersion(String value) {
		try {
			start_section.put(VERSION, value);
			save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取代理服务器账号
	 * 
	 * @return
	 */
	public String getProxyAccount() {
		if (proxy_section != null) {
			return proxy_section.getString(PROXY_ACCOUNT);
		}
		return null;
	}

	/**
	 * 获取代理服务器密码
	 * 
	 * @return
	 */
	public String getProxyPWD() {
		if (proxy_section != null) {
			return getEncryptPwd(proxy_section.getString(PROXY_PWD));
		}
		return null;
	}

	/**
	 * With no passwordEncrypt key the stored text is returned as is; otherwise it is
	 * Base64-decoded and read as UTF-8, and null is returned if that charset is rejected.
	 */
	public String getEncryptPwd(String pwd) {
		if (null == getPasswordEncrypt()) {
			return pwd;
		} else {
			try {
				return new String(Base64.getDecoder().decode(pwd), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * 获取代理服务器IP地址
	 * 
	 * @return
	 */
	public String getProxyIP() {
		if (proxy_section != null) {
			return proxy_section.getString(PROXY_IP);
		}
		return null;
	}

	/**
	 * 获取代理服务器端口号
	 * 
	 * @return
	 */
	public int getProxyPort() {
		// A missing or empty port gives 0, "8080" gives 8080, and a non-numeric value throws
		// NumberFormatException from Integer.parseInt.
		if (proxy_section != null) {
			String port = proxy_section.getString(PROXY_PORT);
			if (port != null && !port.isEmpty()) {
				return Integer.parseInt(proxy_section.getString(PROXY_PORT));
			}
		}
		return 0;
	}
	
	/**
	 * 获取电子招投标端口号
	 * @return
	 */
	public String getEtenderPort() {
		return start_section.getString(ETENDER_PORT);
	}

	public String getProjects() {
		return start_section.getString(PROJECTS_DIR);
	}

	public String getReport() {
		return start_section.getString(REPORT_DIR);
	}

	public String getBenchMark() {
		return start_section.getString(BENCHMARK_DIR);
	}
	
	public String getCheckInLog() {
		return start_section.getString(CHECKINLOG_DIR);
	}

	public String getBackUp() {
		return start_section.getString(BACKUP_DIR);
	}

	public String getComResource() {
		return start_section.getString(COMRESOURCE_DIR);
	}

	public String getOcr() {
		return start_section.getString(OCR_DIR);
	}

	public String getAccount() {
		// A missing account gives "" rather than null, and any stored value is lower-cased, so
		// "Admin" is returned as "admin".
		return null == (String) start_section.getString(ACCOUNT)? "": ((String) start_section.getString(ACCOUNT)).toLowerCase();
	}

	/**
	 * Re-reads the file and replaces start_section with what is on disk, so in-memory values not
	 * yet saved are replaced before the password is decoded.
	 */
	public String getPassword() throws Exception {
		String confFile = conf.getServerDir() + File.separator + SERVERCONF;
		String content = getFileContent(new File(confFile));
		JSONObject confJson = JSONObject.parseObject(content);
		start_section = confJson.getJSONObject(STARTPARAMETERS);
		return getEncryptPwd((String) start_section.getString(PASSWORD));
	}

	public String getAdmin() {
		return null == (String) start_section.getString(ADMIN)? "": ((String) start_section.getString(ADMIN)).toLowerCase() ;
	}

	public Boolean hasBoundAccount() {
        // True only when the stored value, lower-cased, is exactly "1"; the key must be present.
        return ((String) start_section.getString(HAS_BIND_ACCOUNT)).toLowerCase().equals("1");
    }

	/**
	 * 获取服务器队列broker端的URL，用于客户端与服务器端的通信
	 * 
	 * @return
	 */
	public String getBrokerUrl() {
		// When brokerUrl is missing or empty, the default local TCP URL is stored and saved; a
		// failed save is only printed and the default is still returned from memory.
		String url = start_section.getString(BROKERURL);
		if (url == null || url.isEmpty()) {
			start_section.put(BROKERURL, "tcp://localhost:61616");
			try {
				save();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return start_section.getString(BROKERURL);
	}

	/**
	 * 获取activemq mq服务器的端口，brokerurl
	 * 
	 * @return
	 */
	public String getBrokerPort() {
		String url = start_section.getString(BROKERURL);
		return url.substring(url.lastIndexOf(":")+1, url.length());
	}

	/**
	 * 设置activemq mq服务器的端口，brokerurl
	 * 
	 * @param port
	 */
	public void setBrokerPort(int port) {
		String url = start_section.getString(BROKERURL);
		url = url.substring(0, url.lastIndexOf(":") + 1) + port;
		
		start_section.put(BROKERURL, url);
		try {
			save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getOCRPageFileName(String company, String md5, Integer pageIndex, String languages,
			String version, String exports) throws Exception {
		StringBuffer sb = new StringBuffer();
		// With ocrDir "D:/s/ocr", company "c", md5 "ab", page 3, languages "en", version "2" and
		// exports "txt" the result is "D:/s/ocr/c/ab_3_en_2.txt"; an empty or null version gives
		// "ab_3_en.txt". getOcrDir may first write a default OCR folder to the file.
		sb.append(getOcrDir()).append("/").append(company).append("/").append(md5).append("_").append(pageIndex).append("_").append(languages);
        if (version != null && !version.equals("")) {
            sb.append("_").append(version);
        }
        sb.append(".").append(exports);

		return sb.toString();
	}
	/**
	 * 获取自定义页码文件路径
	 * @param company
	 * @param md5
	 * @param pageIndex
	 * @param languages
	 * @param version
	 * @param exports
	 * @return
	 * @throws Exception
	 */
	public String getOCRCustomPageFileName(String company, String md5, Integer pageIndex, String languages,
			String version, String exports) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append(getOcrDir()).append("/").append(company).append("/").append(md5).append("_").append(pageIndex).append("_").append(languages);
        if (version != null && !version.equals("")) {
            sb.append("_").append(version);
        }
        // Same name as getOCRPageFileName but with "_custom" before the extension, for example
        // "ab_3_en_2_custom.txt".
        sb.append("_custom").append(".").append(exports);

		return sb.toString();
	}
	
	public String getOCRPdfFileName(String company, String md5, String fileExt) throws Exception {
		// One file per company and md5, for example "D:/s/ocr/c/ab.pdf" with fileExt "pdf".
		return getOcrDir() + "/" + company + "/" +  md5 + "." + fileExt;
	}

	private ServerConfiguration() {
	}

	public boolean isNetLockAccount() {
		if (isNetLock == null) {
			// Only the exact string "1" counts; a missing value or any other text gives false, and
			// the answer is cached for later calls.
			String value = WinRegistry.getNodeForPackage("net_lock");
			isNetLock = value != null && value.equals("1");
		}
		return isNetLock;
	}

	public boolean isLocalAccount() {
		if (isLocal == null) {
			String value = WinRegistry.getNodeForPackage("stand_alone");
			isLocal = value != null && value.equals("1");
		}
		return isLocal;
	}

    public String getOcrTestHost() {
        return start_section.getString(OCR_TEST_HOST);
    }

    public String getOcrUrl() {
        return start_section.getString(OCRURL);
    }
    
    public boolean noValidateAccount() {
		// True only when neither the net-lock nor the stand-alone flag is "1"; only then does
		// validate require account, password and admin.
		return !isNetLockAccount() && !isLocalAccount();
	}

	public void validate() throws Exception {

		// Order matters: the server folder is checked first because getBrokerUrl and getPassword
		// need it to find the file, and getBrokerUrl may save a default URL.
		String serverDir = getServerDir();
		if (serverDir == null || serverDir.isEmpty()) {
			throw new Exception("not serverDir");
		}

		String brokerUrl = getBrokerUrl();
		if (brokerUrl == null || brokerUrl.isEmpty()){
			throw new Exception("not brokerUrl");
		}
		
		if (noValidateAccount()) {
			String account = getAccount();
			if (account == null || account.isEmpty()) {
				throw new Exception("not account");
			}

			String password = getPassword();
			if (password == null || password.isEmpty()) {
				throw new Exception("not password");
			}

			String admin = getAdmin();
			if (admin == null || admin.isEmpty()) {
				throw new Exception("not admin");
			}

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
		// The backslashes in the registry path and suffix become File.separator, so on Windows the
		// path is unchanged.
		if (serverPath == null) {
			String value = WinRegistry.readString(WinRegistry.HKEY_LOCAL_MACHINE, SHELLFOLDER, COMMONDOCUMENTS);
			if (value != null) {
				serverPath = (value + TBQSCSERVER_DIR).replace("\\", File.separator);
			}
		}
		return serverPath;
	}

	private String formatDir(String dir) {
		// The pattern matches one backslash, so "C:\X\projects" becomes "C:/X/projects".
		return dir.replaceAll("\\\\", "/");
	}

	public String getProjectDir() throws Exception {
		String dir = getProjects();

		// The default is written to the file, but unlike the report, benchmark, check-in log,
		// backup and comresource getters no folder is created here.
		if (dir == null || dir.isEmpty()) {
			dir = formatDir(getServerDir() + File.separator + "projects");
			start_section.put(PROJECTS_DIR, dir);
			System.out.println(dir);
			save();
		}

		return dir;
	}

	public String getReportDir() throws Exception {
		String dir = getReport();
		// The folder under the server root is created on every call, even when the stored report
		// path points somewhere else; the stored path is filled and saved only when it is missing.
		File reportDir = new File(getServerDir() + File.separator + "report");
		if (!reportDir.exists()) {
			reportDir.mkdirs();
		}
		if (dir == null || dir.isEmpty()) {
			 dir = formatDir(getServerDir() + File.separator + "report");
			start_section.put(REPORT_DIR, dir);
			save();
		}

		return dir;
	}

	public String getBenchmarkDir() throws Exception {
		String dir = getBenchMark();
		File benchMarkDir = new File(getServerDir() + File.separator + "benchmark");
		if (!benchMarkDir.exists()) {
			benchMarkDir.mkdirs();
		}
		if (dir == null || dir.isEmpty()) {
			 dir = formatDir(getServerDir() + File.separator + "benchmark");
			start_section.put(BENCHMARK_DIR, dir);
			save();
		}

		return dir;
	}
	public String getCheckInLogDir() throws Exception {
		String dir = getCheckInLog();
		File checkInLogDir = new File(getServerDir() + File.separator + "checkInLog");
		if (!checkInLogDir.exists()) {
			checkInLogDir.mkdirs();
		}
		if (dir == null || dir.isEmpty()) {
			 dir = formatDir(getServerDir() + File.separator + "checkInLog");
			start_section.put(CHECKINLOG_DIR, dir);
			save();
		}

		return dir;
	}

	public String getBackUpDir() throws Exception {
		String dir = getBackUp();
		File backUpDir = new File(getServerDir() + File.separator + "backup");
		if (!backUpDir.exists()) {
			backUpDir.mkdirs();
		}
		if (dir == null || dir.isEmpty()) {
			 dir = formatDir(getServerDir() + File.separator + "backup");
			start_section.put(BACKUP_DIR, dir);
			System.out.println(dir);
			save();
		}

		return dir;
	}

	public String getComResourceDir() throws Exception {
		String dir = getComResource();
		File comResourceDir = new File(getServerDir() + File.separator + "comresource");
		if (!comResourceDir.exists()) {
			comResourceDir.mkdirs();
		}
		if (dir == null || dir.isEmpty()) {
			 dir = formatDir(getServerDir() + File.separator + "comresource");
			start_section.put(COMRESOURCE_DIR, dir);
			System.out.println(dir);
			save();
		}

		return dir;
	}

	public String getOcrDir() throws Exception {
		String dir = getOcr();
		// Like getProjectDir, this saves a default path when the key is missing but creates no
		// folder.
		if (dir == null || dir.isEmpty()) {
			 dir = formatDir(getServerDir() + File.separator + "ocr");
			start_section.put(OCR_DIR, dir);
			System.out.println(dir);
			save();
		}
		return dir;
	}

	public String getMQDir() throws Exception {
		// Always built from the server root and never read from or written to the file.
		return formatDir(getServerDir() + File.separator + MQ_DB);
	}

	private void save() throws Exception {
		// Reads the current file so top-level keys other than the two sections survive the
		// rewrite.
		String confFile = conf.getServerDir() + File.separator + SERVERCONF;
		String oldContent = getFileContent(new File(confFile));
		JSONObject confJson = JSONObject.parseObject(oldContent);
		// An empty or unparseable file gives null here, and the sections are then written into a
		// new object.
		if (null == confJson) {
			confJson = new JSONObject();
		}
		
		// Null values are kept in the output, so a key set to null stays in the file with a null
		// value.
		confJson.put(STARTPARAMETERS, start_section);
		String content = JSON.toJSONString(confJson, SerializerFeature.PrettyFormat,
				SerializerFeature.WriteMapNullValue, SerializerFeature.WriteDateUseDateFormat);
		// 代理服务器写入配置文件
		if (null != proxy_section) {
			confJson.put(PROXY_SECTION, proxy_section);
			content = JSON.toJSONString(confJson, SerializerFeature.PrettyFormat,
					SerializerFeature.WriteMapNullValue, SerializerFeature.WriteDateUseDateFormat);
		}
		// Opening the stream empties the file before anything is written.
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(confFile), "UTF-8"));
		try {
			// If serialization yields nothing, the text read at the start is written back so the
			// file is not left empty.
			if (null != content && !"".equals(content)) {
				bw.write(content);
			} else {
				bw.write(oldContent);
			}
		} finally {
			bw.close();
		}
	}

	private void init(String confFile) throws Exception {
		try {
			String content = getFileContent(new File(confFile));
			JSONObject confJson = JSONObject.parseObject(content);
			// Either section is null when its key is missing; a missing StartParameters makes
			// validate fail.
			start_section = confJson.getJSONObject(STARTPARAMETERS);
			// 读取代理服务器配置
			proxy_section = confJson.getJSONObject(PROXY_SECTION);
			conf.validate();
		} catch (Exception e) {
			e.printStackTrace();
			// Any read, parse or validation error is printed and turned into
			// IllegalArgumentException, so callers lose the original message.
			throw new IllegalArgumentException();
		}
	}

	public static synchronized ServerConfiguration getInstance() throws Exception {
		if (conf == null) {
			// Assigned before init because validate and save reach the file path through this
			// static field.
			conf = new ServerConfiguration();
			String confFile = conf.getServerDir() + File.separator + SERVERCONF;
			try {
				conf.init(confFile);
			} catch (Exception e) {
				// Clearing the field on failure means a later call builds and validates a fresh
				// instance.
				conf = null;
				throw e;
			}
		}
		return conf;
	}

	public String getFileContent(File file) {
		StringBuffer sb = new StringBuffer();
		String line;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			while ((line = br.readLine()) != null) {
				// Every line, the last one included, gets a "\n", so CRLF endings become LF; a
				// read error is printed and whatever was read so far, possibly "", is returned.
				sb.append(line + "\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public static void tmain(String[] args) throws Exception {
		Config cfg = new Config();
		// With escaping off, ini4j writes values as given, so the path's backslashes are doubled
		// by hand before it is stored.
		cfg.setEscape(false);
		Ini ini = new Ini();
		ini.setConfig(cfg);
		ini.setFile(new File("F:\\readme.txt"));
		ini.load();
		Profile.Section section = ini.get(STARTPARAMETERS);
		String dir = "F:\\ocr".replaceAll("\\\\", "\\\\\\\\");
		section.add(OCR_DIR, dir);
		System.out.println(dir);
		ini.store();
	}

}
