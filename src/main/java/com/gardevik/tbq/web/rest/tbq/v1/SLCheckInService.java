/*
 * Checks in a chosen set of items for one project and module type, then notifies other clients.
 * doExcute loads the project's check-out records for that module and indexes them by item ID. It
 * then sorts the semicolon-separated IDs into records currently in state 1, which are checked in,
 * and IDs with no record yet, which are passed on as a ";"-terminated list. Both go to
 * CheckOutInfoService.checkOutIn with final argument 0, where SLCheckOutService passes 1.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.activemq.MessagePublisherFactory;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.CheckOutInfo;
import com.gardevik.tbq.sqlite.domain.Project;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.services.CheckOutInfoService;
import com.gardevik.tbq.sqlite.services.ProjectService;
import com.gardevik.tbq.sqlite.services.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLCheckInService extends TBQAbstractService implements TBQService {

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
		String ids = request.getString("IDs");
		String clientId = request.getString("ClientID");
				
		// ModuleType is not checked here although doExcute reads it; IDs must be non-blank and
		// ClientID only present.
		if(useremail == null || useremail.trim().equals("") ||
				   projectGUID == null || projectGUID.trim().equals("") ||
				   ids == null || ids.trim().equals("") ||
				   clientId == null) {
					return false;
				}
		useremail = useremail.trim();
		projectGUID = projectGUID.trim();
		ids = ids.trim();
		return true;
	}

	@Override
	@Timed
	protected JSONObject doExcute(JSONObject request) throws Exception {
		String useremail = request.getString("Email");
		String projectGUID = request.getString("ProjectGUID");
		Integer moduletype = request.getInteger("ModuleType");
		String ids = request.getString("IDs");
		
		String clientId = request.getString("ClientID");
		
		Project p = projectService.findByProjectGUID(projectGUID);
		User u = userService.findByEmail(useremail);
		
		List<CheckOutInfo> infos = checkOutInfoService.findByProjectIDModuleTypeID(p.getID(),moduletype);
		// If two records share an item ID, the later one in the list replaces the earlier in this
		// map.
		HashMap<Integer,CheckOutInfo> checkOutInfos = new HashMap<Integer,CheckOutInfo>();
		for(CheckOutInfo coi: infos) {
			checkOutInfos.put(coi.getItemID(), coi);
		}
		
		List<CheckOutInfo> checkedOutItems = new ArrayList<CheckOutInfo>();
		StringBuffer sbNewItems = new StringBuffer();
		
		// Example: IDs "3; 7;;9" with records for 3 in state 1 and 7 in state 0 puts record 3 in
		// checkedOutItems, skips 7 and the empty piece, and builds "9;" for the unknown item 9. A
		// non-numeric piece makes Integer.valueOf throw NumberFormatException.
		String []idarr = ids.split(";");
		for(String s:idarr) {
			if(!s.trim().equals("")) {
				Integer id = Integer.valueOf(s.trim());
				if(checkOutInfos.containsKey(id)) {
					CheckOutInfo info = checkOutInfos.get(id);
					if(info.getState() == 1) { // 只有检出的可以检入
						checkedOutItems.add(info);
					}
				} else {
					sbNewItems.append(id).append(";");
				}
			}
		}
		
		// The test uses the untrimmed IDs string, and the notice below is published whether or not
		// checkOutIn ran.
		if(!ids.equals("")) {
			checkOutInfoService.checkOutIn(p.getID(),u.getID(),clientId,moduletype, sbNewItems.toString(), checkedOutItems, "", 0);
		}
		
        JSONObject jsMsg = new JSONObject();
        jsMsg.put("notifymsg_type", "notifymsg_checkout");
        jsMsg.put("ProjectGUID", projectGUID);
        jsMsg.put("notifymsg_from", request.getString("ClientID"));
        JSONObject jsContent = new JSONObject();
        jsContent.put("ProjectGUID", projectGUID);
        jsMsg.put("notifymsg_content", jsContent);
        MessagePublisherFactory.getMessagePublisher().send("com.gardevik.tbq",jsMsg.toString());		
		
		return getResponse(1, "");
	}
	
}
