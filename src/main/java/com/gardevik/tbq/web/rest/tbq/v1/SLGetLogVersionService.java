/*
 * Reports the latest log version of the project named by "ProjectGUID". doExcute loads the project
 * record, then getLogVersion compares its stored log version with the highest version that has a
 * "<guid>_<n>.TBQ" file in the project directory, counting upward from the stored version. The
 * larger value is returned under "LogVersion". Validation requires non-blank "Email" and
 * "ProjectGUID".
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.Project;
import com.gardevik.tbq.sqlite.services.ProjectService;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLGetLogVersionService extends TBQAbstractService implements TBQService {
	@Autowired
	ProjectService projectService;

	@Override
	protected boolean isRequestValidate(JSONObject request) {
		String useremail = request.getString("Email");
		String projectGUID = request.getString("ProjectGUID");
		if (useremail == null || useremail.trim().equals("") || 
				projectGUID == null || projectGUID.trim().equals("")) {
			return false;
		}

		useremail = useremail.trim();
		projectGUID = projectGUID.trim();
		return true;
	}

	/**
	 * Recurses while consecutive version files exist and returns the last existing version, or -1
	 * when the starting file is absent. Example: files for 3, 4 and 5 with start 3 give 5; no file
	 * for 3 gives -1.
	 */
	private int getMaxVersionFromFileName(String guid,int version) throws Exception{
		String projectDir = ServerConfiguration.getInstance().getProjectDir();
		String projectFile = String.format(
				"%s/%s_%d.TBQ",
				projectDir, guid, version);
		if(new File(projectFile).exists()) {
			int v = getMaxVersionFromFileName(guid, version+1);
			return v > version ? v : version;
		}else {
			return -1;
		}
	}

	private int getLogVersion(String projectGUID,Project p) throws Exception 
	{
		int v = p.getLogVersion();
		int version = getMaxVersionFromFileName(projectGUID,v);
		// A -1 from the file scan loses to any non-negative stored version, so the stored value is
		// kept when no file matches.
		return v > version ? v : version;
	}

	@Override
	@Timed
	protected JSONObject doExcute(JSONObject request) throws Exception {
		String projectGUID = request.getString("ProjectGUID");
		Project p = projectService.findByProjectGUID(projectGUID);
		int v = getLogVersion(projectGUID,p);
		JSONObject resp = getResponse(1, "");
		resp.put("LogVersion", v);
		return resp;
	}

}
