/*
 * Proposes an unused default project group name by probing ProjectGroupService.findByName with
 * names of the form "New Project Group N", starting from the current number of groups. It returns
 * the first free name with status ecSucc, or status 0 with "server error" on an exception.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.ProjectGroup;
import com.gardevik.tbq.sqlite.services.ProjectGroupService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLGenProjectGroupNameService extends TBQAbstractService implements TBQService {
    private final Logger log = LoggerFactory.getLogger(SLGenProjectGroupNameService.class);
    @Autowired
    ProjectGroupService projectGroupService;

    @Override
    protected boolean isRequestValidate(JSONObject request) {
        return true;
    }

    @Override
    @Timed
    public JSONObject doExcute(JSONObject request) throws Exception {
        try {
            List<ProjectGroup> groupList = projectGroupService.findAllGroup();
            // The count is only a starting guess. With groups named "New Project Group" and "New
            // Project Group 2", i starts at 2, that name is taken, and the loop ends on "New
            // Project Group 3"; lower free numbers are never tried.
            int i = groupList.size() > 0 ? groupList.size() : 0;
            while (true) {
                String newname = getNewName(i);
                log.info("generate project group name {}", newname);
                ProjectGroup p = projectGroupService.findByName(newname);
                if (p == null) {
                    break;
                }
                i++;
            }
            JSONObject resultJson = new JSONObject();
            resultJson.put("Name", getNewName(i));
            resultJson.put("statuscode", ecSucc);
            return resultJson;
        } catch (Exception e) {
            e.printStackTrace();
            return getResponse(0, "server error");

        }
    }

    /**
     * Index 0 maps to the bare name without a number, so the unnumbered name is proposed only when
     * there are no groups yet.
     */
    public String getNewName(int index){
        if (index == 0) {
            return "New Project Group";
        }

        return "New Project Group " + index;
    }

}
