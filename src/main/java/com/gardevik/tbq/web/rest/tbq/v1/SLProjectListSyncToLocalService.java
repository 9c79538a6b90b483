/*
 * Returns the project list a user may see, in one of two shapes chosen by ServiceVersion. For
 * "6.0.0", getGroupForTas splits entries into Projects and Stdlibs arrays. Any other version gets
 * getGroup's single Projects array wrapped under "data". Users passing isAllProjectRead or
 * isAllProjectRW see every project; others see their own entries plus the extra ones getGroup
 * adds. Failures are caught and reported as ecFail.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.Project;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.services.ProjectService;
import com.gardevik.tbq.sqlite.services.UserService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLProjectListSyncToLocalService extends TBQAbstractService implements TBQService {
	
	/**
	 * Holds the two arrays that getGroupForTas fills and doExcute copies into the response.
	 */
	class ProjectGroup{
		public JSONArray projectsJson;
		public JSONArray stdlibsJson;
		public ProjectGroup(){
			projectsJson = new JSONArray();
			stdlibsJson = new JSONArray();
		}
	};

	@Autowired
	ProjectService projectService;
	@Autowired
	UserService userService;

	@Override
	protected boolean isRequestValidate(JSONObject request) {
		String userEmail = request.getString("Email");
		if (userEmail == null || userEmail.length() <= 0) {
			return false;
		}
		userEmail = userEmail.trim();
		return true;
	}

	private JSONObject getGroup(String useremail, boolean includeInternalVersion) throws Exception {
		JSONObject group = new JSONObject();
		JSONArray projectsJson = new JSONArray();
		User cUser = userService.findByEmail(useremail);
		// Users with all-project read or read-write access receive every stored project; null
		// entries are skipped.
		if(isAllProjectRead(cUser) || isAllProjectRW(cUser)){
			List<Project> allProjects = projectService.findAll();
			for (Project p : allProjects) {
				if(null != p){
					projectsJson.add(p.toJson());
				}
			}
		}else{
			// 所有与我相关的project
			Set<String> parentProjectGuidSet = new HashSet<>();
			// First pass: the user's own Project and Stdlib entries are returned when their
			// AdditionalInfo has no ParentProjectGuid, and their GUIDs are collected as parents.
			// Own entries of other types are skipped here because the second pass adds all of
			// them.
			List<Project> userProjects = projectService.findAllByUserId(cUser.getID());
			for (Project p : userProjects) {
				String type = p.getType();
				if (type.equals("Project")||type.equals("Stdlib")) {
					JSONObject json = p.toJson();
					String ai = p.getAdditionalInfo();
					if (null!=ai && ai.contains("ParentProjectGuid")) {
						// 内部版本在此跳过
					}else{
						parentProjectGuidSet.add(p.getProjectGUID());// 标准项目的GUID
						projectsJson.add(json);
					}
				}
			}
			// 其他类型及相关项目的内部版本
			List<Project> allProjects = projectService.findAll();
			for (Project p : allProjects) {
				String type = p.getType();
				if ( !type.equals("Project")&&!type.equals("Stdlib") ) {
					projectsJson.add(p.toJson());// 其他类型都返回
				}else if(includeInternalVersion){// project or stdlib only when TAS include internal project version
					String ai = p.getAdditionalInfo();
					if(null!=ai && ai.contains("ParentProjectGuid")){// is internal version of project , check parent guid exist in my related project
						String parentProjectGuid = JSON.parseObject(ai).getString("ParentProjectGuid");
						if(parentProjectGuidSet.contains(parentProjectGuid)){
							JSONObject json = p.toJson();
							projectsJson.add(json);
						}
					}
				}
			}
		}

		group.put("Projects", projectsJson);
		return group;
	}
	
	private ProjectGroup getGroupForTas(String useremail) throws Exception {
		ProjectGroup group = new ProjectGroup();
		User cUser = userService.findByEmail(useremail);
		if(isAllProjectRead(cUser) || isAllProjectRW(cUser)){
			List<Project> allProjects = projectService.findAll();
			for (Project p : allProjects) {
				if(null != p){
					// Only type "Project" goes to projectsJson; every other type, not just Stdlib,
					// lands in stdlibsJson.
					if (p.getType().compareTo("Project") == 0) {
						group.projectsJson.add(p.toJson());
					} else {
						group.stdlibsJson.add(p.toJson());
					}
				}
			}
		}else{
			List<Project> userProjects = projectService.findAllByUserId(cUser.getID());
			for (Project p : userProjects) {
				if (p.getType().compareTo("Project") == 0) {
					group.projectsJson.add(p.toJson());
				} else {
					group.stdlibsJson.add(p.toJson());
				}
			}
		}
		return group;
	}

	@Override
	@Timed
	public JSONObject doExcute(JSONObject request) throws Exception {
		JSONObject resultJson = new JSONObject();
		try {

			String userEmail = request.getString("Email");
			final String version = request.getString("ServiceVersion");
			// A missing IncludeInternalVersionProject reads as false, so internal versions are
			// left out by default.
			final boolean includeInternalVersion = request.getBooleanValue("IncludeInternalVersionProject");
			if("6.0.0".equals(version)){
				ProjectGroup pg = getGroupForTas(userEmail);
				resultJson.put("Projects", pg.projectsJson);
				resultJson.put("Stdlibs", pg.stdlibsJson);
			}else{
				JSONObject pg = getGroup(userEmail,includeInternalVersion);
				resultJson.put("data", pg);
			}
			resultJson.put("statuscode", ecSucc);
		} catch (Exception e) {
			e.printStackTrace();
			resultJson.put("error", "failed");
			resultJson.put("statuscode", ecFail);
		}
		return resultJson;
	} 
}
