/*
 * Serves report files from a reportfiles folder under the server directory, and separately removes
 * a fixed set of .rpt files from the project directory. Downloads take the requested file name
 * from a JSON body, hold a per-name read lock while they resolve the file, reject any name whose
 * resolved path leaves the report folder, and return the file as a Spring Resource or a 404. Locks
 * are created lazily, one per file name, and kept in a shared map.
 */
package com.gardevik.tbq.sqlite.services;

import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.conf.ServerConfiguration;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class ReportFilesService {
	private final Logger LOG = LoggerFactory.getLogger( getClass() );
	private static List<String> DELETEFILENAMES = Lists.newArrayList(
			"{3161920F-43C7-4927-8189-4693CE8676C7}.rpt",
			"{65C665F1-1A64-4D8A-BB50-4AF2C989BCB6}.rpt",
			"{DEBF318A-0376-48D8-804C-4EA917D278CF}.rpt",
	"{E39F89DA-252E-471C-9929-CF73C743210D}.rpt" );
	/**
	 * Set only in the constructor; if reading ServerConfiguration throws, the stack trace is
	 * printed and this field stays null.
	 */
	private String reportFileDir;
	private ConcurrentHashMap<String, ReentrantReadWriteLock> locks = new ConcurrentHashMap<String, ReentrantReadWriteLock>();

	public ReportFilesService() {
		try {
			reportFileDir = ServerConfiguration.getInstance().getServerDir() + File.separator + "reportfiles";
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * The method is synchronized, so two threads asking for the same new name cannot each create a
	 * lock; each later call for that name returns the same instance.
	 */
	private synchronized ReentrantReadWriteLock getLock( String projectGUID ) {
		if ( locks.containsKey( projectGUID ) ) {
			return locks.get( projectGUID );
		} else {
			ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
			locks.put( projectGUID, lock );
			return lock;
		}
	}
	
	/**
	 * Static, so it needs no service instance; each name is checked against the project directory,
	 * only existing files are deleted, and any exception is printed rather than thrown.
	 */
	public static void searchAndDeleteReportFilesInProjectsFolder() {
		try {
			String projectDir = ServerConfiguration.getInstance().getProjectDir();
			for(String filename : DELETEFILENAMES) {
				File deleteFile = new File(projectDir + File.separator + filename);
				if(deleteFile.exists()) {
					deleteFile.delete();
				}
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	public ResponseEntity<?> download( JSONObject json ) throws IOException {
		String filename = json.getString( "FileName" );
		ReentrantReadWriteLock lock = null;
		synchronized ( this ) {
			lock = getLock( filename );
		}
		// A read lock lets any number of downloads of the same file run at once.
		lock.readLock().lock();
		try {
			String filePath = reportFileDir + File.separator + filename;
			File reportFile = new File( filePath );
			// only serve files that stay inside the report directory
			Path reportDirPath = new File( String.valueOf( reportFileDir ) ).toPath().toAbsolutePath().normalize();
			if ( !reportFile.toPath().toAbsolutePath().normalize().startsWith( reportDirPath ) ) {
				return ResponseEntity.notFound().build();
			}
			LOG.info( "download project file : " + filePath );
			Resource reportFileResource = new UrlResource( reportFile.toPath().toUri() );
			// A 200 with the resource as body is sent when the file exists or is readable;
			// otherwise the client gets a 404 with no body.
			if ( reportFileResource.exists() || reportFileResource.isReadable() ) {
				return ResponseEntity.ok().body( reportFileResource );
			} else {
				return ResponseEntity.notFound().build();
			}
		} finally {
			// Released in finally so the read lock is freed on every return path, including the
			// early 404s.
			lock.readLock().unlock();
		}
	}
}
