/*
 * Tells a client whether a file is already present in the project directory, optionally checking
 * its MD5. The requested "FileName" is joined onto the configured project directory. The response
 * code is 1 only when the resolved path stays inside that directory, the file exists and checkMd5
 * accepts it; otherwise it is 0.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.common.TBQUtil;
import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.core.service.TBQAbstractService;

import java.io.File;
import java.nio.file.Path;

import org.springframework.stereotype.Component;

@Component
public class SLHasUpload extends TBQAbstractService  {

	@Override
	protected boolean isRequestValidate(JSONObject request) {
		if(request.containsKey("FileName")) return true;
		return false;
	}

	/**
	 * Both paths are made absolute and normalized before the prefix test, so a name like "../x"
	 * that resolves outside the directory fails. Path.startsWith compares whole name elements, so
	 * /data/p2 does not start with /data/p.
	 */
	private static boolean isInProjectDir(String projectDir, File file) {
		Path base = new File(projectDir + File.separator).toPath().toAbsolutePath().normalize();
		Path target = file.toPath().toAbsolutePath().normalize();
		return target.startsWith(base);
	}

	private boolean checkMd5(String filename,String md5) {
		// A missing md5 skips the comparison, and an error while hashing counts as a mismatch. The
		// string comparison is exact and case-sensitive.
		if(md5 == null) return true;
		try {
			String oldMd5 = TBQUtil.getFileMD5String(filename);
			return oldMd5.equals(md5);
		}catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
	@Timed
	protected JSONObject doExcute(JSONObject request) throws Exception {
		JSONObject resultJson = null;
		String projectDir = ServerConfiguration.getInstance().getProjectDir();
		String filename = request.getString("FileName");
		String fn = projectDir + File.separator + filename;
		File file = new File(fn);
		if(isInProjectDir(projectDir, file) && file.exists() && checkMd5(fn,request.getString("md5"))) {
			resultJson = getResponse(1, "");
		}else {
			resultJson = getResponse(0, "");
		}
		return resultJson;
	}

}
