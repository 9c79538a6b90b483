/*
 * Reads and writes project files, report files and per-project check-in logs on disk for HTTP
 * handlers, and guards each file operation with a read/write lock chosen per key. The directories
 * come from ServerConfiguration when the object is built. Downloads and copy take the read lock
 * and uploads take the write lock, so readers of one key can run together but never alongside a
 * writer of that key. The four download and upload methods normalise the requested path and check
 * it with isInside against its base directory before touching disk, and answer with 404 or a
 * failure status when it falls outside. download and copy look in reportFileDir when the file is
 * missing from the primary directory.
 */
package com.gardevik.tbq.fileservice;

import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.common.DBConsts;
import com.gardevik.tbq.common.TBQServiceConsts;
import com.gardevik.tbq.common.TBQUtil;
import com.gardevik.tbq.conf.ServerConfiguration;
import com.google.common.base.Splitter;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;

public class TBQProjectFileService implements DBConsts {
	protected final static Logger LOG = LoggerFactory.getLogger(TBQProjectFileService.class);
	private String projectFileDir;
	private String reportFileDir;
	private String serverDir;
	private String checkInLogDir;
	
	/**
	 * Holds one lock per key, created on first use by getLock. The key is a bare file name in
	 * download, upload and copy but a full log path in the check-in methods, and entries are never
	 * removed here, so the map grows with each distinct key.
	 */
	ConcurrentHashMap<String ,ReentrantReadWriteLock > locks = new ConcurrentHashMap<>();

	/**
	 * If reading ServerConfiguration throws, the stack trace is printed and serverDir,
	 * reportFileDir and checkInLogDir stay null, while projectFileDir is still set.
	 */
	public TBQProjectFileService(String projectFileDir) {
		this.projectFileDir = projectFileDir;
		try {
			this.serverDir = ServerConfiguration.getInstance().getServerDir();
			this.reportFileDir = ServerConfiguration.getInstance().getServerDir() + File.separator+ "reportfiles";
			this.checkInLogDir =ServerConfiguration.getInstance().getCheckInLogDir();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the existing lock for the key, or creates and registers a new one. Because the
	 * method is synchronized, two threads asking for the same new key at once share one lock
	 * instead of each making its own.
	 */
	private synchronized ReentrantReadWriteLock getLock(String projectGUID) {
		if (locks.containsKey(projectGUID)) {
			return locks.get(projectGUID);
		}		
		ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
		locks.put(projectGUID, lock);
		return lock;
	}

	/**
	 * Normalising removes "." and ".." segments before the comparison, and Path.startsWith
	 * compares whole name elements. For example, base /srv/logs with path /srv/logs/../x.log
	 * becomes /srv/x.log and gives false, and /srv/logsX/a is also not inside /srv/logs.
	 */
	private static boolean isInside(String baseDir, String path) {
		Path base = new File(String.valueOf(baseDir)).getAbsoluteFile().toPath().normalize();
		Path target = new File(String.valueOf(path)).getAbsoluteFile().toPath().normalize();
		return target.startsWith(base);
	}

	/**
	 * Splits the client folder on "/", trims each piece and drops empty ones, then joins them
	 * under serverDir. For example, " a//b " gives serverDir/a/b. It returns null for a null or
	 * empty folder, which callers treat as "use projectFileDir".
	 */
	private String getFileUrl(String folder) {
		if (!StringUtils.isEmpty(folder)) {
			String folderUrl = "";
			Iterable<String> urls = Splitter.on("/").trimResults().omitEmptyStrings().split(folder);
			for (String url : urls) {
				folderUrl += File.separator + url;
			}
			return serverDir + folderUrl;
		}
		return null;
	}
	/**
	 * Serves checkInLogDir/<ProjectGUID>.log under its read lock. It answers 404 when the GUID is
	 * empty, when the path leaves checkInLogDir, or when the file neither exists nor is readable.
	 */
	public ResponseEntity<Resource> downloadCheckInLog(JSONObject json) throws IOException {
		String projectGUID = json.getString("ProjectGUID");
		if(!StringUtils.isEmpty(projectGUID)){
			ReentrantReadWriteLock lock = null;
			String fn = genFilePath(projectGUID);
			if (!isInside(checkInLogDir, fn)) {
				return ResponseEntity.notFound().build();
			}
			// getLock synchronizes on this same monitor, and Java monitors are reentrant, so this
			// nesting does not block.
			synchronized (this) {
				lock = getLock(fn);
			}
			lock.readLock().lock();
			try {
				File file = new File(fn);
				Resource resource = new UrlResource(file.toPath().toUri());
				LOG.info("download file ={}",fn);
				// The lock only covers this existence check; the Resource itself is handed back
				// for the caller to read.
				if (resource.exists() || resource.isReadable()) {
					return ResponseEntity.ok().body(resource);				
				} 
			} finally {
				lock.readLock().unlock();
			}
		}		
		return ResponseEntity.notFound().build();
	}
	/**
	 * Returns the named file from the client folder, or from projectFileDir when no folder is
	 * given, falling back to reportFileDir. Otherwise it returns 404.
	 */
	public ResponseEntity<?> download(JSONObject json) throws IOException {
		String filename = json.getString("FileName");
		String folder = getFileUrl(json.getString("folder"));
		ReentrantReadWriteLock lock = null;
		synchronized (this) {
			lock = getLock(filename);
		}
		lock.readLock().lock();
		try {
			// With folder null and FileName "p.TBQ", this gives projectFileDir/p.TBQ.
			String fn = folder != null ? folder + File.separator + filename : projectFileDir + File.separator + filename;
			// Two checks apply: the folder must lie under serverDir, and the file must lie under
			// its folder. A FileName such as "../x" fails the second check.
			if ((folder != null && !isInside(serverDir, folder)) || !isInside(folder != null ? folder : projectFileDir, fn)) {
				return ResponseEntity.notFound().build();
			}
			File file = new File(fn);
			Resource resource = new UrlResource(file.toPath().toUri());
			LOG.info("download file ={}",fn);
			if (resource.exists() || resource.isReadable()) {
				return ResponseEntity.ok().body(resource);				
			} else {
				// Reached only when the primary file neither exists nor is readable; the same file
				// name is then looked up in reportFileDir.
				String fn2 = reportFileDir + File.separator + filename;
				if (!isInside(reportFileDir, fn2)) {
					return ResponseEntity.notFound().build();
				}
				File file2 = new File(fn2);
				Resource resource2 = new UrlResource(file2.toPath().toUri());
				if (resource2.exists() || resource2.isReadable()) {
					return ResponseEntity.ok().body(resource2);				
				} else {
					return ResponseEntity.notFound().build();
				}
			}			
		} finally {
			lock.readLock().unlock();			
		}		
	}
	
	/**
	 * Copies <projectGUID>.TBQ into targetDir, taking it from projectFileDir or else from
	 * reportFileDir. If neither file is found, nothing is copied and no error is raised.
	 */
	public void copy(String projectGUID, String targetDir) throws IOException {
		String filename = projectGUID + ".TBQ";
		ReentrantReadWriteLock lock = null;
		synchronized (this) {
			lock = getLock(filename);
		}
		lock.readLock().lock();
		try {
			String fn = projectFileDir + File.separator + filename;
			File file = new File(fn);
			Resource resource = new UrlResource(file.toPath().toUri());
			if(!resource.exists() && !resource.isReadable()){
				String fn2 = reportFileDir + File.separator + filename;
				File file2 = new File(fn2);
				resource = new UrlResource(file2.toPath().toUri());
			}
			if (resource.exists() || resource.isReadable()) {
				File srcFile = resource.getFile();
				// Creates targetDir and any missing parents before the copy.
				Files.createParentDirs(new File(targetDir + File.separator + filename));
				Files.copy(srcFile, new File(targetDir + File.separator + filename));
			}
		} finally {
			lock.readLock().unlock();			
		}		
	}

	/**
	 * Stores the multipart "dataPart" under the write lock for FileName. When the request gives an
	 * md5, the stored content is checked against it. The result goes into statuscode: ecSucc,
	 * ecFail, or 3 when the target path is a directory.
	 */
	public JSONObject upload(HttpServletRequest request) throws ServletException, IOException {
		JSONObject jsResponse = new JSONObject();
		// Precondition: the parsed request body must already be in the requestJSON attribute,
		// since json is dereferenced before any lock is taken.
		JSONObject json = (JSONObject)request.getAttribute("requestJSON");
		String filename = json.getString("FileName");
		String folder = getFileUrl(json.getString("folder"));
		LOG.info("upload file={}",filename);
		String md5 = json.getString("md5");
		ReentrantReadWriteLock lock = null;
		synchronized (this) {
			lock = getLock(filename);
		}
		lock.writeLock().lock();
		try {
			String fn = folder != null ? folder + File.separator + filename : projectFileDir + File.separator + filename;
			if ((folder != null && !isInside(serverDir, folder)) || !isInside(folder != null ? folder : projectFileDir, fn)) {
				jsResponse.put("statuscode", TBQServiceConsts.ecFail);
				LOG.info("upload fail");
				return jsResponse;
			}
			// Creates the target directory and its parents when absent, so a first upload into a
			// new folder succeeds.
			File dir = new File(folder != null ? folder : projectFileDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			try {
				File oldFile = new File(fn);
				if(oldFile.isDirectory()){
					jsResponse.put("statuscode", 3);// target path is a directory
				}
				else if (oldFile.exists()) {
					Part part = request.getPart("dataPart");
					// For an existing file the upload goes to a temp file first, so on an md5
					// mismatch the old content is left untouched and only the temp file is
					// deleted.
					File f = File.createTempFile("uploadTemp", ".tmp");
					java.nio.file.Files.copy(part.getInputStream(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
					if (md5 != null && !md5.isEmpty()) {

						String newFileMd5 = TBQUtil.getFileMD5String(f.getAbsolutePath());
						if (md5.equals(newFileMd5)) {
							oldFile.delete();
							FileUtils.copyFile(f, oldFile);
							f.delete();
							jsResponse.put("statuscode", TBQServiceConsts.ecSucc);
						} else {
							f.delete();
							jsResponse.put("statuscode", TBQServiceConsts.ecFail);
						}
					} else {
						oldFile.delete();
						FileUtils.copyFile(f, oldFile);
						f.delete();
						jsResponse.put("statuscode", TBQServiceConsts.ecSucc);
					}
				} else {
					// For a new file the part is written straight to fn and checked afterwards; a
					// mismatch sets ecFail after the write has already happened.
					Part part = request.getPart("dataPart");
					part.write(fn);
					if (md5 != null && !md5.isEmpty()) {
						String newFileMd5 = TBQUtil.getFileMD5String(fn);
						if (md5.equals(newFileMd5)) {
							jsResponse.put("statuscode", TBQServiceConsts.ecSucc);
						} else {
							jsResponse.put("statuscode", TBQServiceConsts.ecFail);
						}
					} else {
						jsResponse.put("statuscode", TBQServiceConsts.ecSucc);
					}
				}
				LOG.info("upload ok: " + jsResponse.toString());
			} catch (Exception e) {
				jsResponse.put("statuscode", TBQServiceConsts.ecFail);
				LOG.info("upload fail");
				LOG.error("upload error:" + json.toString(), e);
			}
		} finally {
			lock.writeLock().unlock();			
		}		
		return jsResponse;
	}
	
	/**
	 * For example, GUID "abc" maps to checkInLogDir/abc.log. A GUID containing "../" yields a path
	 * that isInside rejects.
	 */
	private String genFilePath(String projectGUID){
		return checkInLogDir + File.separator + projectGUID +".log" ;
	}	
	/**
	 * Stores "dataPart" as the project's check-in log under the write lock for its full path, with
	 * no md5 check. An empty GUID returns an empty object with no statuscode.
	 */
	public JSONObject uploadCheckInLog(HttpServletRequest request, JSONObject json) throws ServletException, IOException {
		String projectGUID = json.getString("ProjectGUID");
		JSONObject jsResponse = new JSONObject();
		if(!StringUtils.isEmpty(projectGUID)){
			ReentrantReadWriteLock lock = null;
			String fn = genFilePath(projectGUID);
			if (!isInside(checkInLogDir, fn)) {
				jsResponse.put("statuscode", TBQServiceConsts.ecFail);
				LOG.info("upload fail");
				return jsResponse;
			}
			synchronized (this) {
				lock = getLock(fn);
			}
			lock.writeLock().lock();
			try {
				File dir = new File(checkInLogDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				try {
					File oldFile = new File(fn);
					if(oldFile.isDirectory()){
						jsResponse.put("statuscode", 3);// target path is a directory
					}
					else {
						Part part = request.getPart("dataPart");
						if (oldFile.exists()) {
							// An existing log is overwritten in place from the part's stream
							// rather than through a temp file.
							java.nio.file.Files.copy(part.getInputStream(), oldFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
						}
						else{
							part.write(fn);
						}
						jsResponse.put("statuscode", TBQServiceConsts.ecSucc);
					}
					LOG.info("upload ok: " + jsResponse.toString());
				} catch (Exception e) {
					jsResponse.put("statuscode", TBQServiceConsts.ecFail);
					LOG.info("upload fail");
					LOG.error("upload error:" + json.toString(), e);
				}
			} finally {
				lock.writeLock().unlock();			
			}	

		}
		return jsResponse;
	}
}
