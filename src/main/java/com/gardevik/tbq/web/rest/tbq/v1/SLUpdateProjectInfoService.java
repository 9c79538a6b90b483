/*
 * Overwrites a project's ProjectInfo, selected by GUID, and broadcasts an UpdateProjectInfo
 * message naming the project, its new info and the sending ClientID. Both the GUID and the info
 * must be non-blank strings.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.activemq.MessagePublisherFactory;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.services.ProjectService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLUpdateProjectInfoService extends TBQAbstractService implements TBQService {

    @Autowired
    ProjectService projectService;

    @Override
    protected boolean isRequestValidate(JSONObject request) {
        String projectGUID = request.getString("ProjectGUID");
        String projectInfo = request.getString("ProjectInfo");
        // True only when both values are non-null and contain something besides whitespace.
        return (projectGUID == null || projectGUID.trim().equals("") ||
                projectInfo == null || projectInfo.trim().equals(""))?false:true;
    }

    @Override
    @Timed
    protected JSONObject doExcute(JSONObject request) throws Exception {
        String projectGUID = request.getString("ProjectGUID");
        String projectInfo = request.getString("ProjectInfo");

        // The raw string is stored exactly as received, untrimmed.
        projectService.updateProjectInfo(projectInfo, projectGUID);

        JSONObject jsMsg = new JSONObject();
        jsMsg.put("notifymsg_type", "notifymsg_projectlist");
        jsMsg.put("Command", "UpdateProjectInfo");
        jsMsg.put("notifymsg_from",request.getString("ClientID"));
        JSONObject jsContent = new JSONObject();
        jsContent.put("ProjectGUID", projectGUID);
        // ProjectInfo is read again with getJSONObject, so the message carries it as a JSON object
        // while the store gets the string form.
        jsContent.put("ProjectInfo", request.getJSONObject("ProjectInfo"));
        jsMsg.put("notifymsg_content", jsContent);
        MessagePublisherFactory.getMessagePublisher().send("com.gardevik.tbq", jsMsg.toString());

        return getResponse(1, "");
    }
}
