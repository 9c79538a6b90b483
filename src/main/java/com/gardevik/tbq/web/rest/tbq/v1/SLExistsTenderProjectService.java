/*
 * Looks up the projects recorded under an original project GUID and reports whether one of them
 * belongs to the given tender GUID. The reply's data object carries status 0 when there are none
 * and 1 with the matching project's GUID. It carries 2 with the last listed project's GUID when
 * none matches. For statuses 1 and 2, the creator name and email come from the first listed
 * project.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.Project;
import com.gardevik.tbq.sqlite.services.ProjectService;
import com.google.common.base.Objects;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLExistsTenderProjectService extends TBQAbstractService implements TBQService {

    @Autowired
    ProjectService projectService;
    @Override
    protected boolean isRequestValidate(JSONObject request) {
        String originalProjectGUID = request.getString("OriginalProjectGUID");
        String tenderProjectGUID = request.getString("TenderProjectGUID");
        // Only null is rejected; empty strings pass and are used as lookup keys.
        if (originalProjectGUID == null || tenderProjectGUID == null ) {
            return false;
        }
        return true;
    }

    @Override
    @Timed
    public JSONObject doExcute(JSONObject request) throws Exception {
        try {
            String originalProjectGUID = request.getString("OriginalProjectGUID");
            String tenderProjectGUID = request.getString("TenderProjectGUID");
            List<Project> existprojects = projectService.findByOriginalProjectGUID(originalProjectGUID);
            JSONObject result = getResponse(1, "");
            JSONObject projectStatus = new JSONObject();
            result.put("data", projectStatus);
            if (existprojects != null && existprojects.size() > 0) {
                Project matchingProject = null;
                for (Project existproject:existprojects) {
                    // Guava's Objects.equal does not throw when a stored tender GUID is null and
                    // treats two nulls as equal.
                    if (Objects.equal(existproject.getTenderProjectGUID(), tenderProjectGUID)) {
                        matchingProject = existproject;
                        break;
                    }
                }
                // Example: with projects [A with tender X, B with tender Y], a request for Y gives
                // status 1 and B's GUID, and one for Z gives status 2 and B's GUID; both report
                // A's creator.
                Project initProject = existprojects.get(0);
                if (matchingProject != null) {
                    projectStatus.put("status", 1);
                    projectStatus.put("projectGUID", matchingProject.getProjectGUID());

                } else {
                    projectStatus.put("status", 2);
                    projectStatus.put("projectGUID", existprojects.get(existprojects.size() - 1).getProjectGUID());
                }
                projectStatus.put("CreatorName", initProject.getCreatorName());
                projectStatus.put("CreatorEmail", initProject.getCreatorEmail());
                return result;
            } else {
                projectStatus.put("status", 0);
            }
            return result;
        } catch (Exception e) {
            // Any exception replaces the whole reply with status 0 and "server error", without a
            // data object.
            return getResponse(0, "server error");
        }
    }

}
