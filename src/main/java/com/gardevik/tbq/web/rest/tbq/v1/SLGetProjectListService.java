/*
 * Returns every stored project with no filtering, converting each record with its own toJson and
 * collecting them under "Projects" next to a status code of 200.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.Project;
import com.gardevik.tbq.sqlite.services.ProjectService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLGetProjectListService extends TBQAbstractService implements TBQService {
	@Autowired
	ProjectService projectService;
	@Override
	@Timed
	public JSONObject doExcute(JSONObject request) throws Exception {
		JSONObject resultJson = new JSONObject();
		JSONArray projectsJson = new JSONArray();

		// The array keeps the order findAll returns, and an empty store yields an empty array.
		List<Project> projects = projectService.findAll();
		for (Project project : projects) {
			JSONObject projectJS = project.toJson();
			projectsJson.add(projectJS);
		}
		resultJson.put("Projects", projectsJson);
		resultJson.put("statuscode", 200);
		return resultJson;
	}

	@Override
	protected boolean isRequestValidate(JSONObject request) {
		// Every request is accepted and the body is never read.
		return true;
	}
}
