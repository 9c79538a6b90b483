/*
 * Lists the users currently editing a project. It takes the client ids that
 * TBQProjectSessionManager holds for the ProjectGUID and looks up each user by the first part of
 * the split client id. For each user found, it returns the name, client id and recorded product
 * version under "users".
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.session.TBQProjectSessionManager;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.services.UserService;
import com.gardevik.tbq.utils.TBQUtils;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLOnlineEditors extends TBQAbstractService  {
	
	@Autowired UserService userService;

	@Override
	protected boolean isRequestValidate(JSONObject request) {
		return true;
	}

	@Override
	@Timed
	protected JSONObject doExcute(JSONObject request) throws Exception {
		JSONArray usersjson = new JSONArray();
		String guid = request.getString("ProjectGUID");
		Set<String> clientIds = TBQProjectSessionManager.getInstance().getEditors(guid);
		// A client id whose first part matches no user is left out, so the list can be shorter
		// than the editor set.
		for(String clientId : clientIds){
			String[] clientInfo = TBQUtils.splitClientId(clientId);
			User u = userService.findByEmail(clientInfo[0]);
			if(null!=u){
				JSONObject j = new JSONObject();
				j.put("Name",u.getName());
				j.put("ClientID",clientId);
				j.put("Version",TBQProjectSessionManager.tasProductVersion.get(clientInfo[0]));
				usersjson.add(j);
			}
		}
		JSONObject resultJson = getResponse(1,"");
		resultJson.put("users", usersjson);
		return resultJson;
	}

}
