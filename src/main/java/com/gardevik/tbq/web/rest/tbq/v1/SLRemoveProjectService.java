/*
 * Removes a project identified by its GUID and announces the removal on the message topic.
 * isRequestValidate screens the GUID first. doExcute then refuses projects that have an open
 * session, reads the project and its group relations, deletes the project and its check-in log,
 * and publishes a "Remove" notification. When the project belongs to a group, the group ID from
 * its first relation goes into both the response and the notification.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.activemq.MessagePublisherFactory;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.core.session.TBQProjectSessionManager;
import com.gardevik.tbq.sqlite.domain.Project;
import com.gardevik.tbq.sqlite.domain.ProjectGroupRelation;
import com.gardevik.tbq.sqlite.services.CheckInLogService;
import com.gardevik.tbq.sqlite.services.ProjectGroupRelationSerive;
import com.gardevik.tbq.sqlite.services.ProjectGroupService;
import com.gardevik.tbq.sqlite.services.ProjectService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLRemoveProjectService extends TBQAbstractService implements TBQService{

	@Autowired
	ProjectService projectService;
	@Autowired
	ProjectGroupRelationSerive projectGroupRelationSerive;
	@Autowired
	ProjectGroupService projectGroupService;
	@Autowired
	CheckInLogService checkInLogService;

	public SLRemoveProjectService() {
		super();
	}

	@Override
	protected boolean isRequestValidate(JSONObject request) {
		// A missing or empty GUID fails. A GUID that equals one fixed value after trimming also
		// fails, so that project can never be removed through this service.
		String projectGUID = request.getString("ProjectGUID");
		if (projectGUID == null || projectGUID.length() <= 0)
			return false;
		projectGUID = projectGUID.trim();
		if (projectGUID.equals("{4bc795a6-8ab1-4745-ab5b-2c3ec3fa6d85}"))
			return false;
		return true;
	}

	@Override
	@Timed
	public JSONObject doExcute(JSONObject request) throws Exception {
		JSONObject resultJson = new JSONObject();

		String projectGUID = request.getString("ProjectGUID");

		// A project with an open session is left untouched and answered with ecProjectOpening.
		if(TBQProjectSessionManager.getInstance().hasOpened(projectGUID)){
			return getResponse(ecProjectOpening,"Project Opening");
		}

		// An unknown GUID ends early with getResponse(1, "ok"), so nothing is deleted or
		// published.
		if (!existProjectByGUID(projectGUID)) {
			return getResponse(1, "ok");
		}

		Project project = projectService.findByProjectGUID(projectGUID);

		// Relations are read before the delete, so the lookup runs while the project's row still
		// exists.
		List<ProjectGroupRelation> pgRelations = projectGroupRelationSerive.findByProjectId(project.getID());

		projectService.delete(project.getID());

		JSONObject jsMsg = new JSONObject();
		jsMsg.put("notifymsg_type","notifymsg_projectlist");
		jsMsg.put("Command", "Remove");
		JSONObject jsContent = new JSONObject();
		jsContent.put("ProjectGUID", projectGUID);
		jsMsg.put("notifymsg_content", jsContent);
		// Only the first relation is used. A project with no relations gets no GroupID in the
		// response or the notification, and getCountProjects is not called.
		if(!pgRelations.isEmpty()){
			jsContent.put("GroupID",pgRelations.get(0).getProjectGroupID());
			resultJson.put("GroupID",pgRelations.get(0).getProjectGroupID());
			projectGroupService.getCountProjects(resultJson,pgRelations.get(0).getProjectGroupID().intValue(),jsContent);
		}
		// The check-in log is removed by GUID after the project row, and the notification goes out
		// only after both deletions.
		checkInLogService.delete(projectGUID);

		MessagePublisherFactory.getMessagePublisher().send("com.gardevik.tbq", jsMsg.toString());

		resultJson.put("statuscode", ecSucc);
		return resultJson;
	}

}
