/*
 * Reports whether a report template with the given ID exists, and returns its JSON form when it
 * does.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.ReportTemplate;
import com.gardevik.tbq.sqlite.services.ReportTemplateService;
import com.google.common.base.Objects;

import org.springframework.stereotype.Service;

@Service
public class SLReportTemplateExistByIDService extends TBQAbstractService implements TBQService {

    @Override
    protected boolean isRequestValidate(JSONObject request) {
        String templateID = request.getString("templateID");
        // Null and empty IDs are rejected before any lookup. An ID made of spaces passes and is
        // looked up as given.
        if (templateID == null || Objects.equal(templateID, ""))
            return false;
        return true;
    }

    @Timed
    @Override
    protected JSONObject doExcute(JSONObject request) throws Exception {
        JSONObject responseJson = new JSONObject();
        String templateID = request.getString("templateID");
        ReportTemplate reportTemplate = ReportTemplateService.find(templateID);
        // A found template answers ecSucc with its details, and the "error" key still carries
        // "name Exist", so clients must decide by statuscode. A missing template answers ecFail
        // with "template not found".
        if (reportTemplate != null) {
            responseJson.put("statuscode", ecSucc);
            responseJson.put("reportTemplateInfo", reportTemplate.toJson());
            responseJson.put("error", "name Exist");
        } else {
            responseJson.put("statuscode", ecFail);
            responseJson.put("error", "template not found");
        }
        return responseJson;
    }

}
