/*
 * Takes or releases a client's lock on a project through TBQProjectSessionManager.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.core.session.TBQProjectSessionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SLProjectLockService extends TBQAbstractService implements TBQService{

	final static Logger LOG = LoggerFactory.getLogger(SLProjectLockService.class);
	
	@Override
	protected boolean isRequestValidate(JSONObject request) {
		// Values that are blank after trimming are rejected, not just empty ones.
		String clientId = request.getString("ClientID");
		String projectGUID = request.getString("ProjectGUID");
		boolean isReleaseLock = request.getBooleanValue("ReleaseLock");
		if(clientId == null || clientId.trim().equals("") ||
				projectGUID == null || projectGUID.trim().equals("")){
			return false;
		}
		clientId = clientId.trim();
		projectGUID = projectGUID.trim();
		return true;
	}

	@Override
	@Timed
	protected JSONObject doExcute(JSONObject request) throws Exception {
		String clientId = request.getString("ClientID");
		String projectGUID = request.getString("ProjectGUID");
		boolean isReleaseLock = request.getBooleanValue("ReleaseLock");
		
		// ReleaseLock reads as false when missing, so such a request locks. A release always
		// answers 1. A lock request returns whatever state lock() produces as the response code,
		// passing null as its third argument.
		if(isReleaseLock){// release
			TBQProjectSessionManager.getInstance().unlock(clientId, projectGUID);
			return getResponse(1,""); 
		}
		Integer state = TBQProjectSessionManager.getInstance().lock(clientId, projectGUID,null);
		return getResponse(state,"");
	}

}
