/*
 * Deletes report templates by ID, removing each template's file under the report directory and its
 * stored record. It then broadcasts the full remaining template list as an "Update" notification.
 * The constructor reads the report directory once from ServerConfiguration. isInReportDir confines
 * every file operation to that directory, and deletefile removes single files or whole directory
 * trees beneath it.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.core.activemq.MessagePublisherFactory;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.ReportTemplate;
import com.gardevik.tbq.sqlite.services.ReportTemplateService;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class SLReportTemplateDeleteService extends TBQAbstractService implements TBQService {

    /**
     * Set once in the constructor. It stays null if reading the configuration throws, because the
     * exception is only printed.
     */
    private String reportDir;

    public SLReportTemplateDeleteService() {
        try {
            reportDir = ServerConfiguration.getInstance().getReportDir();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean isRequestValidate(JSONObject request) {
        JSONArray templateIDArray = request.getJSONArray("templateIDArray");
        if (templateIDArray == null)
            return false;
        return true;
    }

    @Override
    @Timed
    protected JSONObject doExcute(JSONObject request) throws Exception {
        JSONArray templateIDArray = request.getJSONArray("templateIDArray");

        // Each element is cast to String. An element of another type throws and stops the loop,
        // and the deletions already made stay in place. Unknown IDs are skipped.
        templateIDArray.forEach(it -> {
            String  templateID = (String)it;
            ReportTemplate reportTemplate = ReportTemplateService.find(templateID);
            if (reportTemplate != null) {
                // If the path resolves outside the report directory, the file is kept, but the
                // record is still deleted on the following line.
                if (isInReportDir(reportTemplate.templatePath)) {
                    deletefile(reportDir + File.separator + reportTemplate.templatePath);
                }
                ReportTemplateService.delete(templateID);
            }
        });

        // The notification carries the whole remaining list rather than the deleted IDs. A null
        // list becomes an empty array.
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

        return getResponse(1, "");
    }


    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Path.startsWith compares
     * whole name elements. With base /r, "a/../../x" resolves to /x and fails, and "../r2/x"
     * resolves to /r2/x and also fails. An empty path resolves to the base itself and is rejected
     * by the equality check.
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

    /**
     * A writable regular file is deleted. A directory has its entries deleted depth-first, then
     * itself. Failed deletes are not reported, and exceptions are printed and swallowed, so the
     * caller never learns whether anything was removed.
     */
    private void deletefile(String delpath) {
        try {
            File file = new File(delpath);
            if (file.isFile() && file.canWrite()) {
                file.delete();
            } else if (file.isDirectory()) {
                String[] filelist = file.list();
                for (int i = 0; i < filelist.length; i++) {
                    deletefile(delpath + File.separator + filelist[i]);
                }
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
