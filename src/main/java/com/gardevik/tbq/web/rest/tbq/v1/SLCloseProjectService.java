/*
 * Closes a client's session on a project by passing the ClientID and ProjectGUID to the
 * TBQProjectSessionManager singleton, then answers with status 1.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.core.session.TBQProjectSessionManager;

import org.springframework.stereotype.Component;

@Component
public class SLCloseProjectService extends TBQAbstractService implements TBQService {

	@Override
	protected boolean isRequestValidate(JSONObject request) {
		String clientId = request.getString("ClientID");
		String projectGUID = request.getString("ProjectGUID");
		// Both fields must be non-blank, so unlike the check-in services an empty ClientID is
		// rejected here; doExcute rereads the raw, untrimmed values from the request.
		if(clientId == null || clientId.trim().equals("")
				|| projectGUID == null || projectGUID.trim().equals("")) {
			return false;
		}
		clientId = clientId.trim();
		projectGUID = projectGUID.trim();
		return true;
	}

	@Override
	@Timed
	public JSONObject doExcute(JSONObject request) throws Exception {
		String clientId = request.getString("ClientID");
		String projectGUID = request.getString("ProjectGUID");
		TBQProjectSessionManager.getInstance().closeProject(clientId, projectGUID);
		return getResponse(1, "");
	}

}
