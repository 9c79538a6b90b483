/*
 * Creates a project record from a request and announces it on the message bus. doExcute takes the
 * project lock and refuses when a project with the same Name and Type, or the same ProjectGUID,
 * already exists. Otherwise it calls updateDB, which fills a new Project from request fields and
 * gives the requesting user an initial permission set. updateDB then inserts the project through
 * ProjectService and publishes a "New" notification. The reply carries a statuscode, plus an error
 * text when creation throws.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.activemq.MessagePublisherFactory;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQLocksManager;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.Project;
import com.gardevik.tbq.sqlite.domain.ProjectPermissionDict;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.services.ProjectPermissionDictService;
import com.gardevik.tbq.sqlite.services.ProjectService;
import com.gardevik.tbq.sqlite.services.UserService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class SLNewProjectService extends TBQAbstractService implements TBQService{
	
	@Autowired ProjectService projectService;
	@Autowired UserService userService;
	@Autowired
	ProjectPermissionDictService projectPermissionDictService;
	
	/**
	 * Every call to updateDB uses this one formatter. The create and last-modify dates share a
	 * single formatted value per call, at minute precision with seconds dropped.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected boolean isRequestValidate(JSONObject request) {
		String projectGUID = request.getString("ProjectGUID");
		String projectName = request.getString("Name");
		String projectCreatorName = request.getString("CreatorName");
		String projectCreatorEmail = request.getString("CreatorEmail");
		String userEmail = request.getString("Email");
		String projectType = request.getString("Type");
		String License = request.getString("License");
		String clientId = request.getString("ClientID");
		
		if(projectGUID == null || projectGUID.length() <= 0 ||
				projectName == null || projectName.length() <= 0 ||
				projectCreatorName == null || projectCreatorName.length() <= 0 ||
				userEmail == null || userEmail.length() <= 0 ||
				projectType == null || projectType.length() <= 0||
				License == null || License.length() <= 0||
				clientId == null){
			return false;}
		
		projectGUID = projectGUID.trim();
		projectName = projectName.trim();
		projectCreatorName = projectCreatorName.trim();
		userEmail = userEmail.trim();
		projectType = projectType.trim();
		
		return true;
	}
	
	public void updateDB(JSONObject request) throws JMSException{
		// Builds and inserts the new Project, then publishes the notification. Any exception,
		// including a JMSException from the publish, propagates to doExcute.
		String projectGUID = request.getString("ProjectGUID");
		String projectName = request.getString("Name");
		String projectCreatorName = request.getString("CreatorName");
		String projectCreatorEmail = request.getString("CreatorEmail");
		Integer projectType = request.getInteger("ProjectType");
		String projectState = request.getString("ProjectState");
		String userEmail = request.getString("Email");
		String createDate = dateFormat.format(new Date().getTime());
		String type = request.getString("Type");
		String License = request.getString("License");
		String additionalInfo = request.getString("AdditionalInfo");
		String projectInfo = request.getString("ProjectInfo");
		
		Project project = new Project();
		project.setDescription(projectName);
		project.setType(type);
		project.setCreateDate(createDate);
		project.setLastModifyDate(createDate);
		project.setProjectGUID(projectGUID);
		// ProjectType is an optional integer, separate from the required Type string. Spring's
		// StringUtils.isEmpty is true for an Integer only when it is null, so any present value is
		// set.
		if(!StringUtils.isEmpty(projectType)){ project.setProjectType(projectType); }
		if(!StringUtils.isEmpty(projectState)){ project.setProjectState(projectState); }
		if(!StringUtils.isEmpty(projectInfo)){ project.setProjectInfo(projectInfo); }
		// An internal version names a ParentProjectGuid in AdditionalInfo. When InternalVersionNo
		// is absent, the value from getMaxInternalVersionNo for that parent is written in and the
		// JSON is reserialized; for example, {"ParentProjectGuid":"P1"} gains an InternalVersionNo
		// key. Text that is not valid JSON makes parseObject throw, and doExcute reports that as
		// ecFail.
		if(!StringUtils.isEmpty(additionalInfo)){
    		JSONObject json = JSON.parseObject(additionalInfo);
    		if(null!=json){
    			String parentGUID = json.getString("ParentProjectGuid");
    			if(!StringUtils.isEmpty(parentGUID)){
    				String internalVersionNo = json.getString("InternalVersionNo");
            		if(StringUtils.isEmpty(internalVersionNo)){
            			int maxNo = projectService.getMaxInternalVersionNo(parentGUID);
            			json.put("InternalVersionNo", maxNo);
            			additionalInfo = json.toString();
            		}	
    			}	
    		}
    		project.setAdditionalInfo(additionalInfo);
    	}
		project.setProjectFile("aaa");
		String amount = request.getString("Amount");
		// A missing or empty Amount is stored as "0.00".
		if(null != amount && !amount.isEmpty()){ project.setAmount(amount); }
		else{ project.setAmount("0.00"); }
		project.setCreatorName(projectCreatorName);
		project.setCreatorEmail(projectCreatorEmail);
		project.setLastEditorName(projectCreatorName);
		project.setLastEditorEmail(projectCreatorEmail);
		project.setVersion(0);
		project.setLogVersion(-1);
		project.setLicense(License);
		
		Map<ProjectPermissionDict, Integer> perms = new HashMap<ProjectPermissionDict, Integer>();
		Map<User, Map<ProjectPermissionDict, Integer>> permissions = new HashMap<User, Map<ProjectPermissionDict, Integer>>();
		Map<User, Integer> userGrades = new HashMap<User, Integer>();
		User user = userService.findByEmail(userEmail);

		// Only the requesting user gets permissions: 0 for dictionary entry 1 and 3 for entry 2.
		// These are the entries SLProjectPermissionService fills from ProjectRW and Money. User
		// grades start as an empty map.
		perms.put(projectPermissionDictService.find(1), 0);
		perms.put(projectPermissionDictService.find(2), 3);
		permissions.put(user, perms);

		project.setPermissions(permissions);
		project.setUserGrade(userGrades);

		projectService.insert(project);
		
		// 发送通知消息
		JSONObject jsMsg = new JSONObject();
		jsMsg.put("notifymsg_type", "notifymsg_projectlist");
		jsMsg.put("Command", "New");
		jsMsg.put("notifymsg_from", request.getString("ClientID"));
		
		// The notification content is the stored project's JSON plus a Projects key holding the
		// request's Type.
		JSONObject jsContent = project.toJson();
		jsContent.put("Projects", request.getString("Type"));
		
		jsMsg.put("notifymsg_content", jsContent);
		MessagePublisherFactory.getMessagePublisher().send("com.gardevik.tbq", jsMsg.toString());
	}
	
	@Override
	@Timed
	public JSONObject doExcute(JSONObject request) throws Exception {
		
		// The lock is taken before the existence checks and released in finally. The checks and
		// the insert therefore run in one locked section, and the lock is freed on every exit
		// path.
		TBQLocksManager.getInstance().projectLock();
		
		try{
			String projectName = request.getString("Name");
			String projectGUID = request.getString("ProjectGUID");
			
			JSONObject resultJson = new JSONObject();
			// Both checks must be false. A duplicate name within the same Type, or a duplicate
			// GUID, yields ecProjectHasExisted without touching the database.
			if( !existProjectByName(projectName, request.getString("Type")) && 
					false == existProjectByGUID(projectGUID)){
				try{
					updateDB(request);
					resultJson.put("statuscode", ecSucc);
				}catch(Exception e){
					resultJson.put("error", "not create project name successfully");
					resultJson.put("statuscode", ecFail);
				}
			}else{
				// 该工程名称或GUID已存在
				resultJson.put("statuscode", ecProjectHasExisted);
			}
			return resultJson;
		}finally{
			TBQLocksManager.getInstance().projectUnLock();
		}
	}

}
