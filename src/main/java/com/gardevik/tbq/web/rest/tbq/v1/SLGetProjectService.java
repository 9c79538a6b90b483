/*
 * Fetches one project by the request's "ProjectGUID" and returns its toJson form under "Project"
 * with the success status code.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.Project;
import com.gardevik.tbq.sqlite.services.ProjectService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLGetProjectService extends TBQAbstractService implements TBQService {
	@Autowired
	ProjectService projectService;
	@Override
	@Timed
	public JSONObject doExcute(JSONObject request) throws Exception {
		String projectGUID = request.getString("ProjectGUID");

		JSONObject resultJson = new JSONObject();
		Project project = projectService.findByProjectGUID(projectGUID);
		// project.toJson() is called without a null check, so the GUID must match a stored
		// project. Otherwise the exception propagates out of doExcute.
		resultJson.put("Project", project.toJson());
		resultJson.put("statuscode", ecSucc);
		return resultJson;
	}

	@Override
	protected boolean isRequestValidate(JSONObject request) {
		// Validation accepts every request, including one without ProjectGUID.
		return true;
	}
}
