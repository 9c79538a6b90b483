/*
 * Stores an uploaded report template's text, keeps its record in step, and then broadcasts the
 * full template list. If exactly one existing record has the name, that record's file is
 * overwritten and its MD5, author, version, type and modification time are refreshed. Otherwise a
 * new record is created with a fresh ObjectId and the path name + ".rpt". Both branches pass the
 * path through isInReportDir before writing. Any exception is caught and answered with
 * getResponse(0, "Exception").
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.common.ObjectId;
import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.core.activemq.MessagePublisherFactory;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.ReportTemplate;
import com.gardevik.tbq.sqlite.services.ReportTemplateService;
import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class SLReportTemplateUploadService extends TBQAbstractService implements TBQService {

    /**
     * Read once in the constructor. It stays null if the configuration lookup throws.
     */
    private String reportDir;

    public SLReportTemplateUploadService() {
        try {
            reportDir = ServerConfiguration.getInstance().getReportDir();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean isRequestValidate(JSONObject request) {
        // Nothing is checked up front. A missing template text fails later at getBytes and is
        // answered by the catch in doExcute.
        return true;
    }

    @Override
    @Timed
    protected JSONObject doExcute(JSONObject request)  {

        try {
            String name = request.getString("name");
            String author = request.getString("author");
            String authorEmail = request.getString("authorEmail");
            String projectVersion = request.getString("projectVersion");
            String template = request.getString("template");
            Integer type = request.getInteger("type");
            List<ReportTemplate> reportTemplates = ReportTemplateService.findByName(name);
            ReportTemplate reportTemplate = null;
            // Zero matches, and also two or more matches, fall through to creating a new record.
            if (reportTemplates != null && reportTemplates.size() == 1) {
                reportTemplate = reportTemplates.get(0);
                if (!isInReportDir(reportTemplate.templatePath)) {
                    throw new IOException("invalid template path");
                }
                // The file is written before the record is updated, so a failed write leaves the
                // record unchanged.
                Files.write(template.getBytes(Charsets.UTF_8), new File(reportDir + File.separator + reportTemplate.templatePath));
                // The MD5 is taken over the same bytes that were written, in UTF-8 as the download
                // reads them, so it matches the file.
                reportTemplate.md5 = Hashing.md5().hashBytes(template.getBytes(Charsets.UTF_8)).toString();
                reportTemplate.author = author;
                reportTemplate.authorEmail = authorEmail;
                reportTemplate.projectVersion = projectVersion;
                // type comes from getInteger and is null when the request has no "type" field.
                reportTemplate.type = type;
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
                // The timestamp is formatted in the server's default time zone.
                reportTemplate.lastModifyDate = df.format(new Date().getTime());
                ReportTemplateService.update(reportTemplate);
            } else {
                // The file name comes from the template name, so "Monthly" becomes "Monthly.rpt".
                // A name such as "../x" resolves outside the report directory and is refused.
                String templatePath = name + ".rpt";
                if (!isInReportDir(templatePath)) {
                    throw new IOException("invalid template path");
                }
                // The record is built before the write but inserted only after the write succeeds,
                // so a failed write leaves no record behind.
                reportTemplate = new ReportTemplate(ObjectId.id(), name, author, authorEmail, projectVersion, templatePath, Hashing.md5().hashBytes(template.getBytes(Charsets.UTF_8)).toString(),type);
                Files.write(template.getBytes(Charsets.UTF_8), new File(reportDir + File.separator + templatePath));
                ReportTemplateService.insert(reportTemplate);
            }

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

            // The response is the saved template's JSON form plus statuscode ecSucc.
            JSONObject re = reportTemplate.toJson();
            re.put("statuscode", ecSucc);
            return re;

        } catch (Exception e) {
            // Exceptions are printed and turned into a code-0 response. A file already written
            // before the failure stays on disk.
            e.printStackTrace();
            return getResponse(0, "Exception");
        }
    }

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
