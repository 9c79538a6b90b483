/*
 * Reports whether any report template already uses a given name, and returns the first match's
 * JSON form when one does.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.ReportTemplate;
import com.gardevik.tbq.sqlite.services.ReportTemplateService;
import com.google.common.base.Objects;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class SLReportTemplateExistService extends TBQAbstractService implements TBQService {

    @Override
    protected boolean isRequestValidate(JSONObject request) {
        String name = request.getString("name");
        // Null and empty names are rejected. A name made of spaces passes and is looked up exactly
        // as given.
        if (name == null || Objects.equal(name, ""))
            return false;
        return true;
    }

    @Timed
    @Override
    protected JSONObject doExcute(JSONObject request) throws Exception {
        JSONObject responseJson = new JSONObject();
        String name = request.getString("name");
        List<ReportTemplate> reportTemplates = ReportTemplateService.findByName(name);

        // Several templates may share a name, and only the first one returned by findByName is
        // reported. A hit answers ecSucc with "error" set to "name Exist". A miss answers ecFail
        // with "template not found".
        if (reportTemplates != null && reportTemplates.size() > 0) {
            responseJson.put("statuscode", ecSucc);
            responseJson.put("reportTemplateInfo", reportTemplates.get(0).toJson());
            responseJson.put("error", "name Exist");
        } else {
            responseJson.put("statuscode", ecFail);
            responseJson.put("error", "template not found");
        }
        return responseJson;
    }

}
