/*
 * Returns the text of one report template's file, looked up by template ID. doExcute finds the
 * record through ReportTemplateService and uses isInReportDir to check that the stored path stays
 * under the configured report directory. It then reads the whole file as UTF-8 into the "template"
 * field of the response.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.ReportTemplate;
import com.gardevik.tbq.sqlite.services.ReportTemplateService;
import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.springframework.stereotype.Service;

@Service
public class SLReportTemplateDownloadUploadService extends TBQAbstractService implements TBQService {

    private String reportDir;

    public SLReportTemplateDownloadUploadService() {
        try {
            reportDir = ServerConfiguration.getInstance().getReportDir();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean isRequestValidate(JSONObject request) {
        // Only null is rejected. An empty ID reaches the lookup and simply finds nothing.
        String templateID = request.getString("templateID");
        if (templateID == null)
            return false;
        return true;

    }

    @Override
    @Timed
    protected JSONObject doExcute(JSONObject request) throws Exception {
        JSONObject responseJson = new JSONObject();
        String templateID = request.getString("templateID");
        ReportTemplate reportTemplate = ReportTemplateService.find(templateID);
        // An unknown ID answers ecFail with "template not found".
        if (reportTemplate != null) {
            try {
                if (!isInReportDir(reportTemplate.templatePath)) {
                    // Throwing here sends a path outside the report directory into the same catch
                    // as a missing or unreadable file, so the client sees "file not found" in all
                    // three cases.
                    throw new IOException("invalid template path");
                }
                String template = Files.toString(new File(reportDir + File.separator + reportTemplate.templatePath), Charsets.UTF_8);
                responseJson.put("statuscode", ecSucc);
                responseJson.put("template", template);
            } catch (Exception e) {
                responseJson.put("statuscode", ecFail);
                responseJson.put("error", "file not found");
            }
        } else {
            responseJson.put("statuscode", ecFail);
            responseJson.put("error", "template not found");
        }
        return responseJson;
    }

    /**
     * The canonical target must lie strictly inside the canonical report directory. Any
     * IOException while resolving the paths counts as outside.
     */
    private boolean isInReportDir(String templatePath) {
        try {
            Path base = new File(reportDir + File.separator).getCanonicalFile().toPath();
            Path target = new File(reportDir + File.separator + templatePath).getCanonicalFile().toPath();
            return target.startsWith(base) && !target.equals(base);
        } catch (IOException e) {
            return false;
        }
    }

}
