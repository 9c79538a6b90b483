/*
 * Handles a log-merge request for a project. Validation requires Email, ProjectGUID and
 * LogFilename to be non-blank and LogVersion to be present. When mergeLog succeeds, execution
 * writes to the project the request's Amount, the user found by Email as last editor, the current
 * time and a version one above LogVersion. It then saves the project, inserts a ProjectLog row for
 * that version and file name, and publishes the saved project as a Save message.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.activemq.MessagePublisherFactory;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.Project;
import com.gardevik.tbq.sqlite.domain.ProjectLog;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.services.ProjectLogService;
import com.gardevik.tbq.sqlite.services.ProjectService;
import com.gardevik.tbq.sqlite.services.UserService;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLSendServerToMergeService extends TBQAbstractService implements TBQService {
    protected final static Logger LOG = LoggerFactory.getLogger(SLSendServerToMergeService.class);

    @Autowired
    ProjectService projectService;

    @Autowired
    UserService userService;

    @Autowired
    ProjectLogService projectLogService;

    /**
     * Every request on this component shares this formatter. SimpleDateFormat keeps mutable state,
     * so every use below is wrapped in synchronized on this instance.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");


    @Override
    protected boolean isRequestValidate(JSONObject request) {
        String useremail = request.getString("Email");

        String projectGUID = request.getString("ProjectGUID");
        Integer logversion = request.getInteger("LogVersion");
        String logfilename = request.getString("LogFilename");
        // A blank or whitespace-only string fails the same way as a null. LogVersion must be
        // present because doExcute adds one to it, and a null would fail on unboxing.
        if (useremail==null || useremail.trim().equals("") ||
                projectGUID == null || projectGUID.trim().equals("") ||
                logfilename == null || logfilename.trim().equals("") ||
                logversion == null )
        {
            return false;
        }
        useremail = useremail.trim();
        projectGUID = projectGUID.trim();
        logfilename = logfilename.trim();
        return true;
    }


    /**
     * Returns true whatever its arguments are, so doExcute as written always takes the update
     * branch.
     */
    private boolean mergeLog(String projectGUID ,String logfilename)throws Exception{
        return true;
    }

    @Override
    @Timed
    protected JSONObject doExcute(JSONObject request) throws Exception {


        String useremail = request.getString("Email");

        String projectGUID = request.getString("ProjectGUID");
        Integer logversion = request.getInteger("LogVersion");
        String logfilename = request.getString("LogFilename");



        if(mergeLog(projectGUID,logfilename))
        {
            // The project and user are looked up only after mergeLog returns true. If either
            // lookup returns null, the first setter throws and the exception leaves doExcute
            // before anything is saved.
            Project p = projectService.findByProjectGUID(projectGUID);
            User u = userService.findByEmail(useremail);
            String amount = request.getString("Amount");

            p.getAmount();
            p.setAmount(amount);
            p.setLastEditorName(u.getName());
            p.setLastEditorEmail(u.getEmail());
            String editDate;
            synchronized (dateFormat) {
                editDate=dateFormat.format(new Date().getTime());
            }
            p.setLastModifyDate(editDate);
            // The stored version is one above what the client sent: a LogVersion of 4 gives both
            // the project and the new log row version 5.
            p.setLogVersion(logversion+1);

            projectService.update(p);

            // The log row is inserted after the project update and uses the project's and user's
            // IDs together with the same incremented version.
            ProjectLog pl = new ProjectLog();
            pl.setProjectID(p.getID());
            pl.setUserID(u.getID());
            pl.setVersion(logversion+1);
            pl.setLog(logfilename);
            projectLogService.insert(pl);

            // The message is built after the update, so listeners receive the new amount, editor,
            // timestamp and version in the full project JSON.
            JSONObject jsMsg = new JSONObject();
            jsMsg.put("notifymsg_type", "notifymsg_projectlist");
            jsMsg.put("Command", "Save");
            JSONObject jsContent = p.toJson();
            jsMsg.put("notifymsg_content", jsContent);

            MessagePublisherFactory.getMessagePublisher().send("com.gardevik.tbq" ,jsMsg.toString());



            return getResponse(1, "");
        }else
        {
            return getResponse(0, "");
        }

    }
}
