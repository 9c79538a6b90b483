/*
 * Builds the project-group listing for a user, limited to the projects that user may see. doExcute
 * reads "Email" and the "IncludeInternalVersionProject" flag, getProjectsForGroup collects the
 * visible projects, and the group service turns that list into the response. Users with
 * all-project read or read-write rights see every project. Others see their own top-level
 * projects, every project of another type, and, when the flag is set, internal versions whose
 * parent is among their own projects.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.Project;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.services.ProjectGroupService;
import com.gardevik.tbq.sqlite.services.ProjectService;
import com.gardevik.tbq.sqlite.services.UserService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLGetProjectGroupService extends TBQAbstractService implements TBQService{
	@Autowired
	ProjectGroupService projectGroupService;
	@Autowired
    ProjectService projectService;
	@Autowired
    UserService userService;
	@Override
	@Timed
	public JSONObject doExcute(JSONObject request) throws Exception {
		boolean includeInternalVersion = request.getBooleanValue("IncludeInternalVersionProject");
		String userEmail = request.getString("Email");
		List<Project> projects = getProjectsForGroup(userEmail,includeInternalVersion);
		return projectGroupService.findAll(projects);
	}

	@Override
	protected boolean isRequestValidate(JSONObject request) {
		return true;
	}
	private List<Project> getProjectsForGroup(String useremail, boolean includeInternalVersion)throws Exception{
		List<Project> result = new ArrayList<>();
		User cUser = userService.findByEmail(useremail);
		// In the else branch cUser.getID() is called directly, so there the email must match a
		// stored user.
		if (isAllProjectRead(cUser) || isAllProjectRW(cUser)) {
			List<Project> allProjects = projectService.findAll();
			for (Project p : allProjects) {
				// Null entries returned by findAll are skipped.
				if(null != p){
					result.add(p);
				}
			}
		} else {
			// Holds the GUIDs of the user's own top-level projects, so the second pass can match
			// internal versions by their ParentProjectGuid.
			Set<String> parentProjectGuidSet = new HashSet<>();
			List<Project> userProjects = projectService.findAllByUserId(cUser.getID());
			for (Project p : userProjects) {
				if (p.getType().equals("Project") || p.getType().equals("Stdlib")) {// 如果类型为标通，则初始化父项目范围
					// internal versions (having a parent project, not of type 5) are skipped here
					if (!(p.getAdditionalInfo() != null && p.getAdditionalInfo().contains("ParentProjectGuid")
							&& p.getProjectType().intValue() != 5)) {
						parentProjectGuidSet.add(p.getProjectGUID());
						result.add(p);
					}
				}
			}
			List<Project> allProjects = projectService.findAll();
			for (Project p : allProjects) {
				if (p.getType().equals("Project") || p.getType().equals("Stdlib")) {
					// An internal version is added only when the flag is set, its parent GUID is
					// in the set and it is not type 5. A project of another type is added whatever
					// its ownership. Example: with parent A in the set, an internal version of A
					// is included and one of an unowned B is not.
					if (includeInternalVersion&&p.getAdditionalInfo() != null && p.getAdditionalInfo().contains("ParentProjectGuid")) {
						JSONObject additionalInfo = JSON.parseObject(p.getAdditionalInfo());
						String parentProjectGuid = additionalInfo.getString("ParentProjectGuid");
						if (parentProjectGuidSet.contains(parentProjectGuid) && p.getProjectType().intValue() != 5) {
							result.add(p);
						}
					}
				} else {
					result.add(p);
				}
			}
		}
		return result;
	}
}
