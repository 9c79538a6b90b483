/*
 * Creates users in bulk by handing the request's users value, as a string, to
 * BatchHardUserService.saveUsers. Every request passes validation. Any exception, such as a
 * missing users key making toString fail, is printed and returned as status 0 with the exception
 * message.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.services.BatchHardUserService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 批量创建用户
 */
@Component
public class SLBatchHardUserService  extends TBQAbstractService implements TBQService {
	
	@Autowired
	BatchHardUserService userService;

	@Override
	protected boolean isRequestValidate(JSONObject request) {
		return true;
	}

	@Override
	@Timed
	public JSONObject doExcute(JSONObject request) throws Exception {
		try {
			userService.saveUsers(request.get("users").toString());
			return getResponse(1, "");
			
		} catch (Exception e) {
			e.printStackTrace();
			return getResponse(0, e.getMessage());
		} 
	}

}
