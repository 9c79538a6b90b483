/*
 * Tracks OCR progress per key as one of four numeric states in a map shared by all callers, behind
 * a double-checked singleton. Reads, writes and the status dump all synchronize on the map itself.
 * An unknown key falls back to a check for "key.zip" relative to the working directory, caching
 * OCROK when that file exists.
 */
package com.gardevik.tbq.ocr.services;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PDFOCRManager {
	private final Logger Log = LoggerFactory.getLogger(getClass());
	
	private static PDFOCRManager instance = null;
	
	private static Object lock = new Object();
	
	/* ocr状态说明*/
	public static final Integer OCRWAITING = 0; /* 等待转换*/ 
	public static final Integer OCRING = 1; /* 正在转换*/ 
	public static final Integer OCROK = 2; /* 转换完成*/
	public static final Integer OCRFAIL = 3; /* 转换失败*/
	
	/**
	 * Static, so every caller sees the same state table.
	 */
	private static Map<String, Integer> ocrStates = new HashMap<>(10000);
	
	private PDFOCRManager() throws Exception {
	}
	public static PDFOCRManager getInstance() throws Exception {
		if (instance == null) {
			synchronized(lock){
				if(instance == null) {
					instance = new PDFOCRManager();
				}
			}
		}
		return instance;
	}
	
	public Integer getOcrState(String key) {
		synchronized(ocrStates) {
		if(ocrStates.containsKey(key)) {
			return ocrStates.get(key);
		} else { 
			String fileName = key + ".zip";
            File file = new File(fileName);
            if(file.exists()){
               // This re-enters the monitor already held on ocrStates; Java monitors are
               // reentrant, so it does not block.
               setOcrState(key, OCROK);
               return OCROK;
            }
			// Without an entry or a zip file, the key reads as waiting but nothing is stored.
			return OCRWAITING;
		}
		}
	}
	
	public void setOcrState(String key, Integer state) {
		synchronized(ocrStates) {
			ocrStates.put(key, state);
		}
	}

	/**
	 * Example: md5 "ab", page 3, languages "eng", version "v2" gives "ab_3_eng_v2_custom"; a null
	 * or empty version gives "ab_3_eng".
	 */
	public static String getOcrStateKey(String md5, Integer pageIndex, String languages, String version) {
		StringBuilder sb = new StringBuilder();
		sb.append(md5).append("_").append(pageIndex).append("_").append(languages);		
		if(version!=null && !version.equals("")){
			sb.append("_").append(version).append("_custom");
			return sb.toString();				
		}else{			
			return sb.toString();
		}		

	}
	
	public String ocrStatus() {
		String s;
	  synchronized(ocrStates) {
		 s = ocrStates.toString();
	  }
	  return s;
	}
}
