/*
 * Static file-name helpers: one hashes a file's bytes into an MD5 hex string, the other extracts a
 * name's extension.
 */
package com.gardevik.tbq.common;

import java.io.File;
import java.io.FileInputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TBQUtil {
	static final Logger LOG = LoggerFactory.getLogger(TBQUtil.class);
	
	/**
	 * 生成文件的MD5码
	 */
	public static String getFileMD5String(String filename) throws Exception { 
		File file = new File(filename); 
		try (FileInputStream in = new FileInputStream(file)) {
			return DigestUtils.md5Hex(in); 
		}
	} 
	
	/**
	 * 根据多级路径返回文件扩展名，不带“.”。
	 */
	public static String getFileExtension(String fileName){
		String extension = "";
	    final int pointIndex = fileName.lastIndexOf('.');
	    final int slashIndex = Math.max(fileName.lastIndexOf('/'),
	        fileName.lastIndexOf('\\'));
	    // Requiring the dot after the last slash of either kind ignores dots in folder names:
	    // "a.b/c" gives "", "x/y.tar.gz" gives "gz".
	    if (pointIndex > slashIndex) {
	      extension = fileName.substring(pointIndex + 1);
	    }
	    return extension;
	}
}
