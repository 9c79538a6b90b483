/*
 * Lists every stored report template as JSON objects under "reportTemplateArray", added to the
 * getResponse(1, "") result. The request content is neither checked nor read.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.ReportTemplate;
import com.gardevik.tbq.sqlite.services.ReportTemplateService;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class SLReportTemplateQueryService extends TBQAbstractService implements TBQService {

    @Override
    protected boolean isRequestValidate(JSONObject request) {
       return true;

    }

    @Override
    @Timed
    protected JSONObject doExcute(JSONObject request) throws Exception {
        List<ReportTemplate> allReportTemplates = ReportTemplateService.findAll();
        List<JSONObject> result = Lists.newArrayList();
        // When findAll returns null, the response holds an empty array rather than lacking the
        // field, so clients can always iterate it.
        if (allReportTemplates != null) {
            result = allReportTemplates.stream().map((rt) -> {
                return rt.toJson();
            }).collect(Collectors.toList());
        }
        JSONObject response = getResponse(1, "");
        response.put("reportTemplateArray", result);
        return response;
    }

}
