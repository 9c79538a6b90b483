/*
 * Records through TBQProjectSessionManager that a client has a project open, unless the open is
 * refused by the two checks in doExcute.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.core.session.TBQProjectSessionManager;

import org.springframework.stereotype.Component;

@Component
public class SLOpenProjectService extends TBQAbstractService implements TBQService{

	@Override
	@Timed
	public JSONObject doExcute(JSONObject request) throws Exception {
		String projectGUID = request.getString("ProjectGUID");
		String clientId = request.getString("ClientID");
		String limitCode = request.getString("LimitCode");
		// The LimitCode check runs only when a non-empty LimitCode is sent, and returns
		// ecProjectOpening if the project is already open under that code. The lock check below
		// applies to every request and returns ecProjectLocked. The open is recorded, with status
		// 1, only when both checks pass.
		if(null!=limitCode && !limitCode.equals("") &&
				TBQProjectSessionManager.getInstance().hasOpened(projectGUID, limitCode)){
			return getResponse(ecProjectOpening,"");
		}
		if(TBQProjectSessionManager.getInstance().haslock(projectGUID)){
			return getResponse(ecProjectLocked,"");
		}
		TBQProjectSessionManager.getInstance().openProject(clientId, projectGUID, limitCode);
		return getResponse(1,"");
	}

	@Override
	protected boolean isRequestValidate(JSONObject request) {
		String projectGUID = request.getString("ProjectGUID");		
		String clientId = request.getString("ClientID");
		
		if(projectGUID == null || projectGUID.length() <= 0 ||
				clientId == null || clientId.length() <= 0){
				return false;}
		
		projectGUID = projectGUID.trim();
		clientId = clientId.trim();
		
		return true;
	}

}
