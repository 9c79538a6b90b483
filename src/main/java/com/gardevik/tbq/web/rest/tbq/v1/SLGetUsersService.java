/*
 * Returns the users from findAllNoDelete, each converted with toJson, as an array under "users"
 * with the success status code.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.services.UserService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLGetUsersService extends TBQAbstractService implements TBQService {
	@Autowired
	UserService userService;
	@Override
	@Timed
	public JSONObject doExcute(JSONObject request) throws Exception {
		JSONObject resultJson = new JSONObject();
		JSONArray usersJson = new JSONArray();

		// 1、查询数据库
		List<User> users = userService.findAllNoDelete();
		// Each user is serialised by its own toJson, so the User class decides which fields are
		// exposed.
		for (User user : users) {
			usersJson.add(user.toJson());
		}

		resultJson.put("users", usersJson);
		resultJson.put("statuscode", ecSucc);
		return resultJson;
	}

	@Override
	protected boolean isRequestValidate(JSONObject request) {
		// Validation accepts every request and the body is not read.
		return true;
	}
}
