/*
 * Applies an edit to an existing project. Amount and the editor's name and email, taken from the
 * user found by Email, are always written. State, type, the tender, original and addendum GUIDs
 * and ProjectInfo change only when the request supplies them. The modification time is then
 * stamped, the project is saved and the full updated project is published as an Update message.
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
public class SLUpdateProjectService extends TBQAbstractService implements TBQService {

    @Autowired
    ProjectService projectService;

    @Autowired
    UserService userService;

    /**
     * Every request on this component shares this formatter. SimpleDateFormat keeps mutable state,
     * so its use below is wrapped in synchronized on this instance.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");


    @Override
    protected boolean isRequestValidate(JSONObject request) {
        String useremail = request.getString("Email");

        String projectGUID = request.getString("ProjectGUID");
        String amount = request.getString("Amount");
        // Only Email, ProjectGUID and Amount are required; every other field read in doExcute is
        // optional.
        if (useremail == null || useremail.trim().equals("") ||
                projectGUID == null || projectGUID.trim().equals("") ||
                    amount==null || amount.trim().equals("")) {
            return false;
        }
        return true;
    }

    @Override
    @Timed
    protected JSONObject doExcute(JSONObject request) throws Exception {
        String useremail = request.getString("Email");
        String projectGUID = request.getString("ProjectGUID");
        String amount = request.getString("Amount");
        String projectState = request.getString("ProjectState");
        Integer projectType = request.getInteger("ProjectType");
        String tenderProjectGUID = request.getString("TenderProjectGUID");
        String originalProjectGUID = request.getString("OriginalProjectGUID");
        String addendumProjectGUID = request.getString("AddendumProjectGUID");
        String projectInfo = request.getString("ProjectInfo");

        Project p = projectService.findByProjectGUID(projectGUID);
        User u = userService.findByEmail(useremail);

        // If either lookup returned null, these setters throw, and since there is no catch, the
        // exception leaves doExcute before anything is saved.
        p.setAmount(amount);
        p.setLastEditorName(u.getName());
        p.setLastEditorEmail(u.getEmail());
        // StringUtils.isEmpty is true for null and for an empty string, so an omitted or empty
        // value keeps the stored one and cannot clear it. A whitespace-only value such as a single
        // space is not empty and is written.
        if (!StringUtils.isEmpty(projectState)) {
            p.setProjectState(projectState);
        }
        if (!StringUtils.isEmpty(tenderProjectGUID)) {
            p.setTenderProjectGUID(tenderProjectGUID);
        }
        if (!StringUtils.isEmpty(addendumProjectGUID)) {
            p.setAddendumProjectGUID(addendumProjectGUID);
        }
        if (!StringUtils.isEmpty(originalProjectGUID)) {
            p.setOriginalProjectGUID(originalProjectGUID);
        }
        // ProjectType is an Integer, so absence is detected with null; 0 counts as a real value
        // and is written.
        if (projectType!=null) {
            p.setProjectType(projectType);
        }
        if (!StringUtils.isEmpty(projectInfo)){
            p.setProjectInfo(projectInfo);
        }

        String editDate;
        synchronized (dateFormat) {
            editDate=dateFormat.format(new Date().getTime());
        }
        // The pattern has minute precision, so two edits within the same minute get the same
        // stamp.
        p.setLastModifyDate(editDate);

        projectService.update(p);

        JSONObject jsMsg = new JSONObject();
        jsMsg.put("notifymsg_type", "notifymsg_projectlist");
        jsMsg.put("Command", "Update");
        // The project is serialized after the update, so the broadcast carries every field as just
        // saved, not only the changed ones.
        JSONObject jsContent = p.toJson();
        jsMsg.put("notifymsg_content", jsContent);

        MessagePublisherFactory.getMessagePublisher().send("com.gardevik.tbq", jsMsg.toString());

        return getResponse(1, "");
    }
}
