/*
 * Checks in every item a user holds in a project without passing a module type, then notifies
 * other clients of the change. doExcute resolves the project by GUID and the user by email through
 * injected services and calls CheckOutInfoService.checkInAll with the client ID. It then publishes
 * a notifymsg_checkout message naming the project and answers with status 1.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.activemq.MessagePublisherFactory;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.Project;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.services.CheckOutInfoService;
import com.gardevik.tbq.sqlite.services.ProjectService;
import com.gardevik.tbq.sqlite.services.UserService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLCheckInAllService extends TBQAbstractService implements TBQService {

	@Autowired
	ProjectService projectService;
	
	@Autowired
	UserService userService;	
	
	@Autowired
	CheckOutInfoService checkOutInfoService;
	
	@Override
	protected boolean isRequestValidate(JSONObject request) {
		String useremail = request.getString("Email");
		String projectGUID = request.getString("ProjectGUID");
		String clientId = request.getString("ClientID");
		// Unlike SLCheckInAllByProjectService, no ModuleType is required; ClientID only has to be
		// present and may be empty.
		if(useremail == null || useremail.trim().equals("") ||
		   projectGUID == null || projectGUID.trim().equals("") ||
		   clientId == null) {
			return false;
		}
		useremail = useremail.trim();
		projectGUID = projectGUID.trim();
		return true;
	}

	@Override
	@Timed
	protected JSONObject doExcute(JSONObject request) throws Exception {
		String useremail = request.getString("Email");
		String projectGUID = request.getString("ProjectGUID");
		// Both lookups feed getID directly, so a missing project or user throws instead of
		// returning an error status.
		Project p = projectService.findByProjectGUID(projectGUID);
		User u = userService.findByEmail(useremail);

		String clientId = request.getString("ClientID");
		
		checkOutInfoService.checkInAll(p.getID(), u.getID(), clientId, 0);		

		JSONObject jsMsg = new JSONObject();
		jsMsg.put("notifymsg_type", "notifymsg_checkout");
		jsMsg.put("ProjectGUID", projectGUID);
		jsMsg.put("notifymsg_from", clientId);
		JSONObject jsContent = new JSONObject();
		jsContent.put("ProjectGUID", projectGUID);
		jsMsg.put("notifymsg_content", jsContent);
		// The ProjectGUID appears both at top level and inside notifymsg_content, and
		// notifymsg_from carries the caller's ClientID; publishing follows the check-in, so a
		// failed check-in sends nothing.
		MessagePublisherFactory.getMessagePublisher().send("com.gardevik.tbq", jsMsg.toString());		
		
		return getResponse(1, "");
	}
	
}
