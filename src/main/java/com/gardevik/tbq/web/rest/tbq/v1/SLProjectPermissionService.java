/*
 * Replaces the user permissions and role grades of a project and of the projects ProjectService
 * reports as related, then announces the change. doExcute parses the userperms and usersgrade
 * arrays into maps keyed by User. It sets the same two map objects on every affected project,
 * updates each one and collects their JSON. A "PermissionChanged" notification carries that array;
 * when the project belongs to a group, it also carries the group id and the group's member count.
 * Any exception yields only ecFail.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.activemq.MessagePublisherFactory;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.Project;
import com.gardevik.tbq.sqlite.domain.ProjectGroupRelation;
import com.gardevik.tbq.sqlite.domain.ProjectPermissionDict;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.services.ProjectGroupRelationSerive;
import com.gardevik.tbq.sqlite.services.ProjectPermissionDictService;
import com.gardevik.tbq.sqlite.services.ProjectService;
import com.gardevik.tbq.sqlite.services.UserService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLProjectPermissionService extends TBQAbstractService implements TBQService{
	
	@Autowired ProjectService projectService;
	@Autowired UserService userService;
	@Autowired ProjectPermissionDictService projectPermissionDictService;
	@Autowired ProjectGroupRelationSerive projectGroupRelationSerive;	

	@Override
	protected boolean isRequestValidate(JSONObject request) {
		String useremail = request.getString("Email");
		String projectGUID = request.getString("ProjectGUID");
		if(!request.containsKey("userperms"))
			return false;
		
		if(useremail == null || useremail.length() <= 0 ||
			projectGUID == null || projectGUID.length() <= 0){
			return false;
		}
		useremail = useremail.trim();
		projectGUID = projectGUID.trim();
		return true;
	}


	@Override
	@Timed
	public JSONObject doExcute(JSONObject request) throws Exception {
		JSONObject resultJson = new JSONObject();
		try{
			String projectGUID = request.getString("ProjectGUID");
			String email = request.getString("Email");
			Project project = projectService.findByProjectGUID(projectGUID);
			List<Project> relatedProjects = projectService.findRelatedProjectsByProjectGUID(project);
			
			Map<User, Map<ProjectPermissionDict, Integer>> permissions = doParseUserPermission(request.getJSONArray("userperms"));	
			project.setPermissions(permissions);
			
			Map<User, Integer> userGrades = doParseUserGrade(request.getJSONArray("usersgrade"));	
			project.setUserGrade(userGrades);
			
			JSONArray projects = new JSONArray();
			// The main project is updated and listed first, then each related project in list
			// order.
			projectService.update(project);
			projects.add(project.toJson());
			relatedProjects.forEach(rp->{
				rp.setPermissions(permissions);
				rp.setUserGrade(userGrades);
				projectService.update(rp);
				projects.add(rp.toJson());
			});
			
			// 发送通知消息
			JSONObject jsMsg = new JSONObject();
			jsMsg.put("notifymsg_type", "notifymsg_projectlist");
			jsMsg.put("Command", "PermissionChanged");
			List<ProjectGroupRelation> pgRelations = projectGroupRelationSerive.findByProjectId(project.getID());
			// Only the first group relation is used. For a project in several groups, just that
			// group's id and member count are sent.
			if(pgRelations.size()>0){
				int groupId = pgRelations.get(0).getProjectGroupID();
				jsMsg.put("GroupID", groupId);
				jsMsg.put("allProjects", projectGroupRelationSerive.findByGroupId(groupId).size());
			}
			jsMsg.put("notifymsg_content", projects);
			MessagePublisherFactory.getMessagePublisher().send("com.gardevik.tbq", jsMsg.toString());
			resultJson.put("statuscode", ecSucc);
		}catch(Exception e){
			resultJson.put("statuscode", ecFail);
		}
		return resultJson;
	}
	
	
	/**
	 * Builds one permission map per listed user: ProjectRW goes into dictionary entry 1 and Money
	 * into entry 2. Addendum (3) and Report (4) are added only when present. Emails with no
	 * matching user are dropped. ProjectRW and Money are unboxed to int, so an entry lacking
	 * either throws and the whole request fails.
	 */
	private Map<User, Map<ProjectPermissionDict, Integer>> doParseUserPermission(JSONArray userPerms)
	{		
		Map<User, Map<ProjectPermissionDict, Integer>> permissions = new HashMap<User, Map<ProjectPermissionDict, Integer>>();		
		for(int i=0; i<userPerms.size(); i++)
		{
			JSONObject userperm = userPerms.getJSONObject(i);
			String userEmail = userperm.getString("Email");
			int projectPermission = userperm.getInteger("ProjectRW");
			int moneyPermission = userperm.getInteger("Money");
			
			User user = userService.findByEmail(userEmail);
			if( user != null ){
				Map<ProjectPermissionDict, Integer> perms = new HashMap<ProjectPermissionDict, Integer>();
				
				perms.put(projectPermissionDictService.find(1), projectPermission); 
				perms.put(projectPermissionDictService.find(2), moneyPermission); 
				if(userperm.containsKey("Addendum")){
					perms.put(projectPermissionDictService.find(3), userperm.getInteger("Addendum"));
				}
				if(userperm.containsKey("Report")){
					perms.put(projectPermissionDictService.find(4), userperm.getInteger("Report"));
				}
				
				permissions.put(user, perms);
			}
		}
		return permissions;
	}
	
	/**
	 * Maps each known user to RoleGrade, skipping unknown emails. A missing RoleGrade throws on
	 * unboxing.
	 */
	private Map<User, Integer> doParseUserGrade(JSONArray jsonAry){
		Map<User, Integer> userGrades = new HashMap<User, Integer>();
		
		for(int i=0; i<jsonAry.size(); i++)
		{
			JSONObject userObj = jsonAry.getJSONObject(i);
			String userEmail = userObj.getString("Email");
			int roleGrade = userObj.getInteger("RoleGrade");
			
			
			User user = userService.findByEmail(userEmail);

			if(user!=null){
				userGrades.put(user, roleGrade);
			}
		}
		return userGrades;
	}
}
