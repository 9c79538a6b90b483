/*
 * Reports whether a project with a given name and type exists, answering status 1 when
 * ProjectService.findByDescription finds one and status 0 otherwise.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.Project;
import com.gardevik.tbq.sqlite.services.ProjectService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLExistsProjectService extends TBQAbstractService implements TBQService {

    @Autowired
    ProjectService projectService;
    @Override
    protected boolean isRequestValidate(JSONObject request) {
        String projectName = request.getString("Name");
        // Only null and the empty string are rejected, so a name made of spaces passes; Type is
        // not checked and may reach the lookup as null.
        if (projectName == null || projectName.length() <= 0) {
            return false;
        }
        projectName = projectName.trim();
        return true;
    }

    @Override
    @Timed
    public JSONObject doExcute(JSONObject request) throws Exception {
        try {
            String projectName = request.getString("Name");
            String type = request.getString("Type");
            Project existproject = projectService.findByDescription(projectName, type);
            if (existproject != null) {
                return getResponse(1, "");
            }
            return getResponse(0, "");
        } catch (Exception e) {
            // A lookup failure also answers status 0, with the message "server error", which is
            // the only thing that sets it apart from a plain not-found.
            return getResponse(0, "server error");
        }
    }

}
