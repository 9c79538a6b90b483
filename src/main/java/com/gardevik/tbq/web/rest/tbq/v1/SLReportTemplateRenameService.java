/*
 * Renames a report template by ID, refusing names already in use, and on success broadcasts the
 * full template list as an "Update" notification. Validation requires a non-null ID and a
 * non-empty name. doExcute checks the name first, then loads, changes and saves the record through
 * ReportTemplateService before publishing.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.activemq.MessagePublisherFactory;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.ReportTemplate;
import com.gardevik.tbq.sqlite.services.ReportTemplateService;
import com.google.common.base.Objects;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class SLReportTemplateRenameService extends TBQAbstractService implements TBQService {

    @Override
    protected boolean isRequestValidate(JSONObject request) {
        String templateID = request.getString("templateID");
        String name = request.getString("name");
        if (templateID == null)
            return false;
        if (name == null || Objects.equal(name, ""))
            return false;
        return true;
    }

    @Override
    @Timed
    protected JSONObject doExcute(JSONObject request) throws Exception {
        String templateID = request.getString("templateID");
        String name = request.getString("name");
        JSONObject responseJson = new JSONObject();
        // The name check covers every template, including the one being renamed. Renaming a
        // template to its current name therefore answers ecFail with "template exist".
        List<ReportTemplate> sameNameTemplates = ReportTemplateService.findByName(name);
        if (sameNameTemplates != null && sameNameTemplates.size() > 0) {
            responseJson.put("statuscode", ecFail);
            responseJson.put("error", "template exist");
        } else {
            ReportTemplate reportTemplate = ReportTemplateService.find(templateID);
            if (reportTemplate != null) {
                // The record is changed in place and written back with update. The stored
                // templatePath is left as it was, so no file on disk is renamed.
                reportTemplate.name = name;
                ReportTemplateService.update(reportTemplate);
                responseJson.put("statuscode", ecSucc);

                // The whole list is read again after the update, so the notification includes the
                // new name.
                List<ReportTemplate> allReportTemplates = ReportTemplateService.findAll();
                List<JSONObject> result = Lists.newArrayList();
                if (allReportTemplates != null) {
                    result = allReportTemplates.stream().map((rt) -> {
                        return rt.toJson();
                    }).collect(Collectors.toList());
                }

                JSONObject jsMsg = new JSONObject();
                jsMsg.put("notifymsg_type", "notifymsg_reportTemplate");
                jsMsg.put("Command", "Update");
                JSONObject jsContent = new JSONObject();
                jsContent.put("reportTemplateArray", result);
                jsMsg.put("notifymsg_content", jsContent);
                MessagePublisherFactory.getMessagePublisher().send("com.gardevik.tbq", jsMsg.toString());
            } else {
                // An unknown ID answers ecFail with "template not found" and publishes nothing.
                responseJson.put("statuscode", ecFail);
                responseJson.put("error", "template not found");
            }
        }
        return responseJson;
    }

}
