/*
 * Lazily builds a single shared TBQProjectFileService rooted at the configured project directory.
 * The method is synchronized, so concurrent first calls create only one instance.
 */
package com.gardevik.tbq.fileservice;

import com.gardevik.tbq.conf.ServerConfiguration;

public class TBQProjectFileServiceFactory {
	private static TBQProjectFileService instance;
	public static synchronized TBQProjectFileService createInstance() throws Exception {
		if(null == instance) {
			String projectDir = ServerConfiguration.getInstance().getProjectDir();
			instance = new TBQProjectFileService(projectDir); 
		}		
		return instance;
	}
}
