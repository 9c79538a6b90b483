/*
 * Replaces a project's AdditionalInfo with the JSON object sent in the request and announces the
 * change. Validation needs a non-empty ProjectGUID and Email, an AdditionalInfo object and a
 * ClientID. Execution stores the object as serialized text on the project, saves it, and publishes
 * an UpdateAddionalInfo message with the GUID, the object itself and the sender's ClientID.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.activemq.MessagePublisherFactory;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.Project;
import com.gardevik.tbq.sqlite.services.ProjectService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLUpdateProjectAdditionalInfoService extends TBQAbstractService implements TBQService {

    @Autowired
    ProjectService projectService;

    @Override
    protected boolean isRequestValidate(JSONObject request) {
        String projectGUID = request.getString("ProjectGUID");
        String userEmail = request.getString("Email");
        JSONObject json = request.getJSONObject("AdditionalInfo");
        String clientId = request.getString("ClientID");

        // Only length is checked, with no trimming, so a whitespace-only GUID or Email passes.
        // ClientID only has to be non-null, so an empty string is accepted.
        if (projectGUID==null || projectGUID.length() <= 0||
                userEmail==null || userEmail.length() <= 0||
                json == null||
                clientId == null) {
            return false;
        }
        return true;
    }

    @Override
    @Timed
    public JSONObject doExcute(JSONObject request) throws Exception {
        String projectGUID = request.getString("ProjectGUID");
        request.getString("Email");

        // There is no catch in this method, so if the GUID matches no project and null comes back,
        // the setter below throws out of doExcute.
        Project project = projectService.findByProjectGUID(projectGUID);
        // The project keeps the object in string form; the notification below reads the object
        // again and sends it as structured JSON.
        String additionalInfo = request.getJSONObject("AdditionalInfo").toJSONString();
        project.setAdditionalInfo(additionalInfo);
        projectService.update(project);

        JSONObject jsMsg = new JSONObject();
        jsMsg.put("notifymsg_type", "notifymsg_projectlist");
        jsMsg.put("Command", "UpdateAddionalInfo");
        jsMsg.put("notifymsg_from",request.getString("ClientID"));
        JSONObject jsContent = new JSONObject();
        jsContent.put("ProjectGUID", projectGUID);
        jsContent.put("AdditionalInfo", request.getJSONObject("AdditionalInfo"));
        jsMsg.put("notifymsg_content", jsContent);
        MessagePublisherFactory.getMessagePublisher().send("com.gardevik.tbq" ,jsMsg.toString());

        return getResponse(1, "");
    }
}
