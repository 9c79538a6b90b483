/*
 * Stores a new product version number on a user record found by email address. The validation hook
 * requires a non-blank "Email" and a non-null "UserProductVersion", and the execution step loads
 * the user through UserService, sets the version and writes the user back.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.services.UserService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLUpdateUserProductVersionService  extends TBQAbstractService implements TBQService {

	@Autowired
	UserService userService;

	@Override
	protected boolean isRequestValidate(JSONObject request) {

		String useremail = request.getString("Email");
		// getInteger yields null when the key is absent, so a missing version fails validation
		// instead of defaulting to zero.
		Integer userProductVersion = request.getInteger("UserProductVersion");
		//参数为null或全部为空格，此次请求无效
		return useremail != null && !useremail.trim().equals("") && userProductVersion != null;
	}

	@Timed
	@Override
	protected JSONObject doExcute(JSONObject request) throws Exception {
		String useremail = request.getString("Email");
		Integer userProductVersion = request.getInteger("UserProductVersion");

		User user = userService.findByEmail(useremail);
		user.setUserProductVersion(userProductVersion);
		userService.update(user);

		return getResponse(1, "");
	}
}
