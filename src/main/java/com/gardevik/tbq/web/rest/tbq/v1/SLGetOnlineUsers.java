/*
 * Lists the users behind the client sessions held by the client session manager. Each client id is
 * split with TBQUtils.splitClientId, and its first part is looked up as a user email. Each user
 * found is returned with its Email, Name and ClientID under "OnlineUsers".
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.session.TBQClientSessionManager;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.services.UserService;
import com.gardevik.tbq.utils.TBQUtils;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLGetOnlineUsers extends TBQAbstractService {
	@Autowired
	UserService userService;

	@Override
	protected boolean isRequestValidate(JSONObject request) {
		return true;
	}

	@Override
	@Timed
	protected JSONObject doExcute(JSONObject request) throws Exception {
		JSONArray usersjson = new JSONArray();
		Set<String> clientIds = TBQClientSessionManager.getInstance().clients();
		for (String clientId : clientIds) {
			String[] clientInfo = TBQUtils.splitClientId(clientId);
			User u = userService.findByEmail(clientInfo[0]);
			// Client ids whose email has no user record are dropped silently. A user with several
			// client ids appears once per id.
			if (u != null) {
				JSONObject j = new JSONObject();
				j.put("Email", u.getEmail());
				j.put("Name", u.getName());
				j.put("ClientID", clientId);
				usersjson.add(j);
			}
		}
		JSONObject resultJson = getResponse(1, "");
		resultJson.put("OnlineUsers", usersjson);
		return resultJson;
	}
}
