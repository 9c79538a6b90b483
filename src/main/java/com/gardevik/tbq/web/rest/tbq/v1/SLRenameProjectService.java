/*
 * Renames a project's description under a global project lock and publishes a "Rename"
 * notification carrying the new name. isRequestValidate requires OldName, NewName, ProjectGUID and
 * Email to be present and non-empty, but doExcute reads only NewName and ProjectGUID. doExcute
 * runs a chain of checks, and each one can end the call with its own status code. Only after all
 * of them pass does it save the new description and broadcast it.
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
import com.gardevik.tbq.sqlite.services.UserService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLRenameProjectService extends TBQAbstractService implements TBQService {

	@Autowired
	ProjectService projectService;
	@Autowired
	UserService userService;

	@Override
	protected boolean isRequestValidate(JSONObject request) {
		String oldprojectname = request.getString("OldName");
		String newprojectname = request.getString("NewName");
		String projectGUID = request.getString("ProjectGUID");
		String userEmail = request.getString("Email");

		// Each field must be non-null with a length above zero, so a value made only of spaces
		// passes.
		if (oldprojectname == null || oldprojectname.length() <= 0 || newprojectname == null
				|| newprojectname.length() <= 0 || projectGUID == null || projectGUID.length() <= 0 || userEmail == null
				|| userEmail.length() <= 0)
			return false;
		oldprojectname = oldprojectname.trim();
		newprojectname = newprojectname.trim();
		projectGUID = projectGUID.trim();
		userEmail = userEmail.trim();

		return true;
	}

	@Timed
	@Override
	public JSONObject doExcute(JSONObject request) throws Exception {

		// The lock is taken outside the try, so the finally below releases it on every return
		// path, early exits included.
		TBQLocksManager.getInstance().projectLock();

		try {
			JSONObject resultJson = new JSONObject();
			String newprojectname = request.getString("NewName");
			String projectGUID = request.getString("ProjectGUID");

			// An unknown GUID answers ecProjectNotExist without reaching the inner try.
			if (!existProjectByGUID(projectGUID)) {
				resultJson.put("statuscode", ecProjectNotExist);
				return resultJson;
			}

			try {
				Project oldproject = projectService.findByProjectGUID(projectGUID);

				if (oldproject == null) {
					resultJson.put("error", "old project unexicted!");
					resultJson.put("statuscode", ecFail);
					return resultJson;
				}

				// A name already used by a project of the same type ends the call with
				// ecProjectHasExisted.
				if (existProjectByName(newprojectname, oldproject.getType())) {
					resultJson.put("statuscode", ecProjectHasExisted);
					return resultJson;
				}

				// If userService finds any user for the project, the rename is blocked with status
				// code 300.
				if (userService.findByProjectID(oldproject.getID()).size() != 0) {
					resultJson.put("statuscode", 300);
					return resultJson;
				}

				// This is a second lookup by description and type. When it finds a project that
				// also passes the type checks below, the call ends with ecFail and an error naming
				// the new name. A "GeneralSummary" type never triggers this exit.
				Project newproject = projectService.findByDescription(newprojectname, oldproject.getType());
				if (null != newproject && newproject.getType() == oldproject.getType()
						&& !newproject.getType().equals("GeneralSummary")) {
					resultJson.put("error", newprojectname + " has existed");
					resultJson.put("statuscode", ecFail);
					return resultJson;
				}

				oldproject.setDescription(newprojectname);

				projectService.renameProject(oldproject);

				JSONObject jsMsg = new JSONObject();
				jsMsg.put("notifymsg_type", "notifymsg_projectlist");
				jsMsg.put("Command", "Rename");
				JSONObject jsContent = new JSONObject();
				jsContent.put("ProjectGUID", projectGUID);
				jsContent.put("Description", newprojectname);
				jsMsg.put("notifymsg_content", jsContent);
				MessagePublisherFactory.getMessagePublisher().send("com.gardevik.tbq", jsMsg.toString());

				resultJson.put("statuscode", ecSucc);
			} catch (Exception e) {
				resultJson.put("error", "rename failed");
				resultJson.put("statuscode", ecFail);
			}

			return resultJson;
		} finally {
			TBQLocksManager.getInstance().projectUnLock();
		}
	}
}
