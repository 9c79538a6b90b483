/*
 * Creates a new project attached to an existing addendum project and announces it. doExcute holds
 * the project lock from TBQLocksManager for the whole request, refuses a name already used for the
 * same Type or a GUID already present, and then calls updateDB. updateDB looks up the addendum
 * project by AddendumProjectGUID, builds a Project from the request fields, copies the addendum
 * project's permissions and user grade onto it, inserts it and publishes a "New" project-list
 * message. The lock is released in a finally block, so it is freed on every return and exception.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.activemq.MessagePublisherFactory;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQLocksManager;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.Project;
import com.gardevik.tbq.sqlite.services.ProjectService;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.jms.JMSException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class SLAddendumProjectService extends TBQAbstractService implements
		TBQService {
	
	@Autowired
	ProjectService projectService;
	/**
	 * Formats the creation and last-modify timestamps to minute precision, with no seconds; one
	 * instance is shared by all calls on this component.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	@Override
	protected boolean isRequestValidate(JSONObject request) {
		String projectGUID = request.getString("ProjectGUID");
		String addendumProjectGUID = request.getString("AddendumProjectGUID");
		String projectName = request.getString("Name");
		String projectCreatorName = request.getString("CreatorName");		
		String userEmail = request.getString("Email");
		String projectType = request.getString("Type");
		String License = request.getString("License");
		String clientId = request.getString("ClientID");
		// Name, creator, email, type, license and ProjectGUID must be present and non-empty, while
		// AddendumProjectGUID and ClientID only need to be present, so an empty string passes for
		// those two.
		if (projectGUID == null || projectGUID.length() == 0 ||
				projectName == null || projectName.length() == 0 ||
				projectCreatorName == null || projectCreatorName.length() == 0 ||
				userEmail == null || userEmail.length() == 0 ||
				projectType == null || projectType.length() == 0 ||
				License == null || License.length() == 0 ||
				addendumProjectGUID == null || clientId == null) {
			return false;
		}
		projectGUID = projectGUID.trim();
		projectName = projectName.trim();
		projectCreatorName = projectCreatorName.trim();
		userEmail = userEmail.trim();
		projectType = projectType.trim();
		addendumProjectGUID = addendumProjectGUID.trim();
		return true;
	}
	
	@SuppressWarnings("deprecation")
	public boolean updateDB(JSONObject request) throws JMSException {
		boolean isUpdate = false;		
		String addendumProjectGUID = request.getString("AddendumProjectGUID");		
		// When no addendum project matches, nothing is inserted or published and false is
		// returned, which doExcute reports as ecFail.
		Project addendumProject =  projectService.getPermissionByGUID(addendumProjectGUID);
		if(addendumProject != null) {
			Project project=new Project();			
			String projectGUID = request.getString("ProjectGUID");
			String projectName = request.getString("Name");
			String projectCreatorName = request.getString("CreatorName");
			String projectCreatorEmail = request.getString("CreatorEmail");
			String userEmail = request.getString("Email");
			// Creation and last-modify dates get the same value, taken from the current time.
			String createDate = dateFormat.format(new Date().getTime());
			String type =  request.getString("Type");
			String License = request.getString("License");
			Integer projectType =  request.getInteger("ProjectType");
			String projectState = request.getString("ProjectState");
			String projectInfo = request.getString("ProjectInfo");
			project.setDescription(projectName);
			project.setType(type);
			project.setCreateDate(createDate);
			project.setLastModifyDate(createDate);
			project.setProjectGUID(projectGUID);
			project.setAddendumProjectGUID(addendumProjectGUID);
			// StringUtils.isEmpty treats null and "" as empty; for the Integer ProjectType only
			// the null test applies, so a missing value leaves the Project's default in place.
			if (!StringUtils.isEmpty(projectType)) {
				project.setProjectType(projectType);
			}
			if (!StringUtils.isEmpty(projectState)) {
				project.setProjectState(projectState);
			}
			if (!StringUtils.isEmpty(projectInfo)) {
				project.setProjectInfo(projectInfo);
			}
			project.setProjectFile("aaa");
			String amount = request.getString("Amount");
			// A missing or empty Amount is stored as "0.00".
			if (null != amount && amount.isEmpty() != true) {
				project.setAmount(amount);
			} else {
				project.setAmount("0.00");
			}
			project.setCreatorName(projectCreatorName);
			project.setCreatorEmail(projectCreatorEmail);
			project.setLastEditorName(projectCreatorName);
			project.setLastEditorEmail(projectCreatorEmail);			
			// A new project starts at version 0 with log version -1.
			project.setVersion(0);
			project.setLogVersion(-1);
			project.setLicense(License);	
			// Permissions and user grade come from the addendum project, not from the request.
			project.setPermissions(addendumProject.getPermissions());
			project.setUserGrade(addendumProject.getUserGrade());			
			// The row is inserted before the message is sent, so a failing send still leaves the
			// project stored while doExcute returns ecFail.
			projectService.insert(project);
			JSONObject jsMsg = new JSONObject();
			jsMsg.put("notifymsg_type", "notifymsg_projectlist");
			jsMsg.put("Command", "New");
			jsMsg.put("notifymsg_from", request.getString("ClientID"));
			JSONObject jsContent = project.toJson();
			// The message content is the project JSON plus a Projects key holding the request's
			// Type.
			jsContent.put("Projects", request.getString("Type"));				 
			jsMsg.put("notifymsg_content", jsContent);
			MessagePublisherFactory.getMessagePublisher().send("com.gardevik.tbq", jsMsg.toString());
			isUpdate = true;
		}
        return isUpdate;    	
    }

	@Override
	@Timed
	public JSONObject doExcute(JSONObject request) throws Exception{		
		// The lock covers both the duplicate check and the insert, so two concurrent requests to
		// this service cannot both pass the check for the same name or GUID.
		TBQLocksManager.getInstance().projectLock();
		try {
			String projectName = request.getString("Name");
			String projectGUID = request.getString("ProjectGUID");
			JSONObject resultJson = new JSONObject();
			boolean isUpdate = false;
			//工程名已存在或GUID已存在
			if (existProjectByName(projectName, request.getString("Type")) || existProjectByGUID(projectGUID)) {
				resultJson.put("statuscode", ecProjectHasExisted);
			} else {
				try {
					isUpdate = updateDB(request);
					if(isUpdate) {
						resultJson.put("statuscode", ecSucc);
					} else {
						resultJson.put("error", "addendum project not successfully");
						resultJson.put("statuscode", ecFail);
					}				
				} catch (Exception e) {
					// Any Exception from updateDB, including a JMSException from publishing,
					// becomes ecFail instead of propagating.
					resultJson.put("error", "not create project name successfully");
					resultJson.put("statuscode", ecFail);				
				}
			}
			return resultJson;
		} finally {
			TBQLocksManager.getInstance().projectUnLock();
		}
	}

}
