/*
 * Returns the projects belonging to one project group. The request's "GroupID" is passed straight
 * to the group service, and its array is wrapped under "ProjectList" with the success status code.
 * Every request passes validation, so a missing GroupID reaches the service as null.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.services.ProjectGroupService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLGetAllProjectInGroupService extends TBQAbstractService implements TBQService {
	@Autowired
	ProjectGroupService projectGroupService;
	@Override
	@Timed
	public JSONObject doExcute(JSONObject request) throws Exception {
		JSONObject resultJson = new JSONObject();
		Integer groupID = request.getInteger("GroupID");

		JSONArray projectlist = projectGroupService.findAllProjectInGroup(groupID);
		resultJson.put("ProjectList", projectlist);
		resultJson.put("statuscode", ecSucc);
		return resultJson;
	}

	@Override
	protected boolean isRequestValidate(JSONObject request) {
		return true;
	}

}
