/*
 * Lists the projects held by the project session manager singleton, returning its array under
 * "projects" in a success response built by getResponse(1, ""). Every request passes validation
 * and the body is not read.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.session.TBQProjectSessionManager;

import org.springframework.stereotype.Component;

@Component
public class SLGetOnlineProjects extends TBQAbstractService {
	@Override
	protected boolean isRequestValidate(JSONObject request) {
		return true;
	}

	@Override
	@Timed
	protected JSONObject doExcute(JSONObject request) throws Exception {
		JSONArray projectsJson = TBQProjectSessionManager.getInstance().projects();
		JSONObject resultJson = getResponse(1, "");

		resultJson.put("projects", projectsJson);
		return resultJson;
	}
}
