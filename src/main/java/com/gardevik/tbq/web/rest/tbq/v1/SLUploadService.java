/*
 * Records a project's new amount and announces the change to other clients. "ProjectGUID" selects
 * the project and "Email" the acting user. The project gets the amount, that user's name and email
 * as last editor, the current time, and an optional new state, and is then saved. The saved
 * project's JSON is published as a "Save" notification. TBQServiceV2 reaches this service both
 * from a plain JSON body and, after a successful file upload that carries "Amount", from its
 * multipart path.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.activemq.MessagePublisherFactory;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.Project;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.services.ProjectService;
import com.gardevik.tbq.sqlite.services.UserService;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class SLUploadService extends TBQAbstractService implements TBQService {

	@Autowired
	ProjectService projectService;

	@Autowired
	UserService userService;


	@Override
	protected boolean isRequestValidate(JSONObject request) {
		String useremail = request.getString("Email");
		String projectGUID = request.getString("ProjectGUID");
		String amount = request.getString("Amount");
		// Email, ProjectGUID and Amount must all be present and non-blank; ProjectState is
		// optional and is not checked here.
		return useremail != null && !useremail.trim().equals("") && projectGUID != null
				&& !projectGUID.trim().equals("") && amount != null && !amount.trim().equals("");
	}

	@Timed
	@Override
	protected JSONObject doExcute(JSONObject request) throws Exception {

		String useremail = request.getString("Email");
		String projectGUID = request.getString("ProjectGUID");
		String amount = request.getString("Amount");
		String projectState = request.getString("ProjectState");

		Project p = projectService.findByProjectGUID(projectGUID);
		User u = userService.findByEmail(useremail);

		p.setAmount(amount);
		p.setLastEditorName(u.getName());
		p.setLastEditorEmail(u.getEmail());
		// The timestamp has minute precision in the server's default time zone, so two saves
		// within the same minute store the same value.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String editDate = df.format(new Date().getTime());
		p.setLastModifyDate(editDate);

		// An empty or missing ProjectState leaves the stored state unchanged.
		if (!StringUtils.isEmpty(projectState)) {
			p.setProjectState(projectState);
		}

		// Saving comes before the broadcast, so the notification carries the values just written.
		projectService.update(p);

		// 广播通知其他客户端project变化
		JSONObject jsMsg = new JSONObject();
		jsMsg.put("notifymsg_type", "notifymsg_projectlist");
		jsMsg.put("Command", "Save");
		JSONObject jsContent = p.toJson();
		jsMsg.put("notifymsg_content", jsContent);
		MessagePublisherFactory.getMessagePublisher().send("com.gardevik.tbq", jsMsg.toString());

		return getResponse(1, "");
	}
}
