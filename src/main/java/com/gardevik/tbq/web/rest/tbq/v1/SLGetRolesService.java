/*
 * Returns all roles and all role grades in one response. Each record is converted with its toJson,
 * and the two arrays go under "Roles" and "RoleGrades" in a success response from getResponse(1,
 * "").
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.Role;
import com.gardevik.tbq.sqlite.domain.RoleGrade;
import com.gardevik.tbq.sqlite.services.RoleService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 获取角色列表
 * 描述：返回数据库中的角色列表
 *
 */
@Component
public class SLGetRolesService extends TBQAbstractService implements TBQService {
	@Autowired
	RoleService roleService;
	@Override
	protected boolean isRequestValidate(JSONObject request) {
		// No parameters are read, so every request is valid.
		return true;
	}

	@Override
	@Timed
	public JSONObject doExcute(JSONObject request) throws Exception {
		JSONArray rolesJson = new JSONArray();
		// 1、查询数据库
		List<Role> roles = roleService.findAll();
		for (Role role : roles) {
			rolesJson.add(role.toJson());
		}
		// Grades are fetched in a separate call to the same service after the roles. The two
		// arrays are independent and are not joined.
		List<RoleGrade> grades = roleService.findAllRoleGrade();
		JSONArray gradesJson = new JSONArray();
		for (RoleGrade grade : grades) {
			gradesJson.add(grade.toJson());
		}

		JSONObject resultJson = getResponse(1, "");
		resultJson.put("Roles", rolesJson);
		resultJson.put("RoleGrades", gradesJson);
		return resultJson;
	}
}
