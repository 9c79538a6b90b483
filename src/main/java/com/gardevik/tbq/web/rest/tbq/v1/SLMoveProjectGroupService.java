/*
 * Moves a project from one project group to another and broadcasts the move to connected clients.
 * Inside a lock on ProjectGroup.lock it resolves the project by GUID. It checks that the project
 * belongs to the start group and that the end group exists, with group ID 0 exempt from both
 * checks. It then rewrites the relation, lets projectGroupService add project counts to the
 * response, and publishes a "Drag" notification. Any failure along the way answers ecFail, and
 * validation accepts every request.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.activemq.MessagePublisherFactory;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.Project;
import com.gardevik.tbq.sqlite.domain.ProjectGroup;
import com.gardevik.tbq.sqlite.domain.ProjectGroupRelation;
import com.gardevik.tbq.sqlite.services.ProjectGroupRelationSerive;
import com.gardevik.tbq.sqlite.services.ProjectGroupService;
import com.gardevik.tbq.sqlite.services.ProjectService;

import java.util.List;

import javax.jms.JMSException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLMoveProjectGroupService extends TBQAbstractService implements TBQService {

    @Autowired
    ProjectGroupService projectGroupService;
    @Autowired
    ProjectGroupRelationSerive projectGroupRelationSerive;
    @Autowired
    ProjectService projectService;

    @Override
    @Timed
    public JSONObject doExcute(JSONObject request) throws Exception {
        JSONObject responseJson = new JSONObject();
        // Holding ProjectGroup.lock serializes the checks and the move against any other code
        // synchronizing on that object, so a group cannot change between lookup and update.
        synchronized (ProjectGroup.lock) {
            try {
                String projectGUID = request.getString("ProjectGUID");
                Project project = projectService.findByProjectGUID(projectGUID);
                if (project == null) {
                    responseJson.put("error", "project not exist");
                    responseJson.put("statuscode", projectNotExist);
                    return responseJson;
                }

                // getIntValue gives 0 when the key is missing, so an absent startGroupID takes the
                // group-0 path.
                int oldGroupID = request.getIntValue("startGroupID");
                List<ProjectGroupRelation> relation = projectGroupRelationSerive.findByProjectIdAndgroupId(project.getID(),
                        oldGroupID);

                // With start group 0 the relation result is not checked; any other start group
                // must already link this project.
                if (oldGroupID != 0 && relation.size() == 0) {
                    responseJson.put("error", "project not exist");
                    responseJson.put("statuscode", projectNotExist);
                    return responseJson;
                }

                int groupID = request.getIntValue("endGroupID");
                ProjectGroup projectGroup = projectGroupService.findByGroupId(groupID);
                // End group 0 is accepted even though no group row exists for it.
                if (projectGroup == null && 0 != groupID) {
                    responseJson.put("error", "group not exist");
                    responseJson.put("statuscode", groupNotExist);
                    return responseJson;
                }
                projectGroupRelationSerive.moveProjectToGroup(groupID, project.getID());
                // The response and the request are both passed in, so counts are added before the
                // notification below reads the request.
                projectGroupService.getCountProjects(responseJson, oldGroupID, groupID, request);
                // The notification goes out before success is set; a messaging failure is caught
                // inside sendMsg and does not turn the move into ecFail.
                sendMsg(request);
                responseJson.put("statuscode", ecSucc);
            } catch (Exception e) {
                responseJson.put("error", "Failed to move project group");
                responseJson.put("statuscode", ecFail);
                e.printStackTrace();
            }
            return responseJson;

        }

    }

    @Override
    protected boolean isRequestValidate(JSONObject request) {
        return true;
    }

    /**
     * Builds a notifymsg_projectGroup "Drag" message naming the sending ClientID, with the start
     * and end group IDs, ProjectGUID and project counts copied from the request. It publishes the
     * message to "com.gardevik.tbq". endProjects is read as an integer and the other fields as
     * strings. A JMSException is only printed.
     */
    public void sendMsg(JSONObject request) {
        try {
            JSONObject jsMsg = new JSONObject();
            jsMsg.put("notifymsg_type", "notifymsg_projectGroup");
            jsMsg.put("Command", "Drag");
            jsMsg.put("notifymsg_from", request.getString("ClientID"));

            JSONObject jsContent = new JSONObject();
            jsContent.put("startGroupID", request.getString("startGroupID"));
            jsContent.put("endGroupID", request.getString("endGroupID"));
            jsContent.put("ProjectGUID", request.getString("ProjectGUID"));
            jsContent.put("startProjects", request.getString("startProjects"));
            jsContent.put("endProjects", request.getInteger("endProjects"));

            jsMsg.put("notifymsg_content", jsContent);

            MessagePublisherFactory.getMessagePublisher().send("com.gardevik.tbq", jsMsg.toString());
        } catch (JMSException e) {
            e.printStackTrace();
        }
    }
}
