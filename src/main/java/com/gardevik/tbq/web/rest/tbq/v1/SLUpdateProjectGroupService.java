/*
 * Creates or updates a project group and broadcasts the result. doExcute first rejects a name that
 * already exists with status groupExist. Otherwise it hands the whole request to
 * ProjectGroupService.updateOrInsert, marks success and publishes the returned group through
 * sendMsg. Any exception turns the answer into ecFail with an error text, and every request passes
 * validation.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.activemq.MessagePublisherFactory;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.ProjectGroup;
import com.gardevik.tbq.sqlite.services.ProjectGroupService;

import javax.jms.JMSException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLUpdateProjectGroupService extends TBQAbstractService implements TBQService {

    @Autowired
    ProjectGroupService projectGroupService;

    @Override
    @Timed
    public JSONObject doExcute(JSONObject request) throws Exception {
        JSONObject responseJson = new JSONObject();

        try {
            // 判断分组是否重名
            if (existGroup(request.getString("Name"))) {
                responseJson.put("error", "Duplicate group name");
                responseJson.put("statuscode", groupExist);
            } else {
                //数据库中插入或者更新
                ProjectGroup insOrUpdGroup = projectGroupService.updateOrInsert(request, responseJson);
                // ecSucc is set before sendMsg runs. A JMS failure is swallowed inside sendMsg and
                // the success code stays. Any other exception from sendMsg reaches the catch
                // below, which overwrites the code with ecFail.
                responseJson.put("statuscode", ecSucc);
                //组织消息，并且给所有在线用户发消息
                sendMsg(request, insOrUpdGroup);
            }

        } catch (Exception e) {
            responseJson.put("error", "Failed to update group");
            responseJson.put("statuscode", ecFail);
            e.printStackTrace();
        }

        return responseJson;
    }



    @Override
    protected boolean isRequestValidate(JSONObject request) {
        return true;
    }

    /**
     *
     * 在数据库查找名称为传入值projectGroupName的group，检查是否重名
     */
    public boolean existGroup(String projectGroupName){
        // A null result means the name is free. A null Name is passed straight to findByName.
        ProjectGroup existProjectGroup = projectGroupService.findByName(projectGroupName);
        return null != existProjectGroup;
    }

    /**
     * 给所有在线用户发送消息
     */
    public void sendMsg(JSONObject request, ProjectGroup insOrUpdGroup){
        try {
            JSONObject jsMsg = new JSONObject();
            jsMsg.put("notifymsg_type", "notifymsg_projectGroup");
            // A request that contains an ID key is announced as Update, and one without it as New.
            jsMsg.put("Command", request.containsKey("ID")?"Update":"New");
            jsMsg.put("notifymsg_from", request.getString("ClientID"));
            JSONObject jsContent = insOrUpdGroup.getGroupToJson();

            jsMsg.put("notifymsg_content", jsContent);
            MessagePublisherFactory.getMessagePublisher().send("com.gardevik.tbq", jsMsg.toString());

        } catch (JMSException e) {
            e.printStackTrace();
        }
    }

}
