/*
 * Walks the configured OCR directory breadth-first and, for each file whose name ends in "zip",
 * marks its name without extension as finished OCR in the shared PDFOCRManager state map; the
 * startup and shutdown hooks are empty.
 */
package com.gardevik.tbq.ocr.bootstrap;

import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.ocr.services.PDFOCRManager;

import java.io.File;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PDFBootstrap {
	static final Logger Log = LoggerFactory.getLogger("PDFBootstrap");

	private static void initOCRResult() throws Exception {

 
		String dir = ServerConfiguration.getInstance().getOcrDir();
		File file = new File(dir);
		
		if(file.exists()){

			// Subdirectories found at the top level wait here, and the loop below keeps appending
			// nested ones, so every depth is visited in breadth-first order.
			LinkedList<File> dirs = new LinkedList<>();
			File []files = file.listFiles();
			for(File af:files){
				if(af.isDirectory()){
					dirs.add(af);
				}else{
					String fileName = af.getName();
					if(fileName.endsWith("zip")){
						// The name up to the last dot becomes the state key, e.g. "abc123.zip"
						// gives "abc123".
						String md5 = fileName.substring(0,fileName.lastIndexOf("."));
						PDFOCRManager.getInstance().setOcrState(md5,PDFOCRManager.OCROK);
					}
				}
			}

			while(!dirs.isEmpty()){
				File currentDir = dirs.removeFirst();
				File []fs = currentDir.listFiles();
				for(File af:fs)	{
					if(af.isDirectory()){
						dirs.add(af);
					}else{
						String fileName = af.getName();
						if(fileName.endsWith("zip")){
							String md5 = fileName.substring(0,fileName.lastIndexOf("."));
							PDFOCRManager.getInstance().setOcrState(md5,PDFOCRManager.OCROK);
						}
					}	
				}
			}

		}
	}

    public static void startup() throws Exception {
    }
    
    public static void shutdown() throws Exception {}

}
