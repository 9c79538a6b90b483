/*
 * Uploads and downloads benchmark template files, choosing the action from the service value:
 * benchMarkTemplateUpload uploads, and every other value downloads by templateID. Upload writes
 * the template text as UTF-8 into the directory read from ServerConfiguration. It then records or
 * refreshes a BenchMarkTemplate through BenchMarkService, including an MD5 of the text. Download
 * reads that file back. Both directions resolve the file path through isInBenchMarkDir and refuse
 * paths outside the directory.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.common.ObjectId;
import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.BenchMarkTemplate;
import com.gardevik.tbq.sqlite.services.BenchMarkService;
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
public class SLBenchMarkTemplateUploadDownLoadService extends TBQAbstractService implements TBQService {

	/**
	 * Root of the template files; stays null if reading the configuration throws.
	 */
	private String benchMarkDir;

	public SLBenchMarkTemplateUploadDownLoadService() {
		try {
			benchMarkDir = ServerConfiguration.getInstance().getBenchmarkDir();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean isRequestValidate(JSONObject request) {
		String serviceName = request.getString("service");
		if ("benchMarkTemplateUpload".equals(serviceName)) {
			// Upload fields are not checked here; a missing template text fails later in doUpload
			// with a NullPointerException, which is caught and reported as status 0.
			return true;
		}
		String templateID = request.getString("templateID");
		return templateID != null;
	}

	@Override
	@Timed
	protected JSONObject doExcute(JSONObject request) {
		String serviceName = request.getString("service");
		if ("benchMarkTemplateUpload".equals(serviceName)) {
			return doUpload(request);
		}
		return doDownload(request);
	}

	private JSONObject doUpload(JSONObject request) {
		try {
			String name = request.getString("name");
			String author = request.getString("author");
			String authorEmail = request.getString("authorEmail");
			String projectVersion = request.getString("projectVersion");
			String template = request.getString("template");
			Integer type = request.getInteger("type");
			List<BenchMarkTemplate> benchMarkTemplates = BenchMarkService.findByName(name);
			BenchMarkTemplate benchMarkTemplate = null;
			// Only a single exact name match is updated in place; zero matches, or two or more,
			// create a new record.
			if (benchMarkTemplates != null && benchMarkTemplates.size() == 1) {
				// 更新
				benchMarkTemplate = benchMarkTemplates.get(0);
				// The update uses the stored templatePath, not the name, so the file keeps its
				// original location.
				File templateFile = new File(benchMarkDir + File.separator + benchMarkTemplate.templatePath);
				if (!isInBenchMarkDir(templateFile)) {
					return getResponse(0, "invalid template name");
				}
				// The file is overwritten before the record is updated, so a failing update leaves
				// new content under the old record.
				Files.write(template.getBytes(Charsets.UTF_8), templateFile);
				benchMarkTemplate.md5 = Hashing.md5().hashBytes(template.getBytes(Charsets.UTF_8)).toString();
				benchMarkTemplate.author = author;
				benchMarkTemplate.authorEmail = authorEmail;
				benchMarkTemplate.projectVersion = projectVersion;
				benchMarkTemplate.type = type;
				// An update stamps a lastModifyDate with seconds precision, taken from the current
				// time.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
				benchMarkTemplate.lastModifyDate = df.format((new Date()).getTime());// new Date()为获取当前系统时间
				BenchMarkService.update(benchMarkTemplate);
			} else {
				// 新增
				String templatePath = name + ".bpt";
				// New files are named after the template, e.g. name "plan" becomes "plan.bpt"; a
				// name containing .. that resolves outside the directory is rejected.
				File templateFile = new File(benchMarkDir + File.separator + templatePath);
				if (!isInBenchMarkDir(templateFile)) {
					return getResponse(0, "invalid template name");
				}
				benchMarkTemplate = new BenchMarkTemplate(ObjectId.id(), name, author, authorEmail, projectVersion,
						templatePath, Hashing.md5().hashBytes(template.getBytes(Charsets.UTF_8)).toString(), type);
				Files.write(template.getBytes(Charsets.UTF_8), templateFile);
				BenchMarkService.insert(benchMarkTemplate);
			}
			List<BenchMarkTemplate> allBenchMarkTemplates = BenchMarkService.findAll();
			List<JSONObject> result = Lists.newArrayList();
			if (allBenchMarkTemplates != null) {
				result = allBenchMarkTemplates.stream().map(rt -> {return rt.toJson();}).collect(Collectors.toList());
			}
			JSONObject jsMsg = new JSONObject();
			jsMsg.put("notifymsg_type", "notifymsg_reportTemplate");
			jsMsg.put("Command", "Update");
			JSONObject jsContent = new JSONObject();
			jsContent.put("reportTemplateArray", result);
			jsMsg.put("notifymsg_content", jsContent);
			// The response is the saved template's JSON with statuscode added.
			JSONObject re =  benchMarkTemplate.toJson();
			re.put("statuscode", ecSucc);
			return re;
		} catch (Exception e) {
			// Any failure, including a file write error, gives status 0 with the fixed text
			// "Exception".
			e.printStackTrace();
			return getResponse(0, "Exception");
		}
	}

	private JSONObject doDownload(JSONObject request) {
		JSONObject responseJson = new JSONObject();
		String templateID = request.getString("templateID");
		BenchMarkTemplate benchMarkTemplate = BenchMarkService.find(templateID);
		if (benchMarkTemplate != null) {
			String template;
			try {
				File templateFile = new File(benchMarkDir + File.separator + benchMarkTemplate.templatePath);
				// A path outside the directory is raised as an IOException, so it gets the same
				// "file not found" reply as a missing file.
				if (!isInBenchMarkDir(templateFile)) {
					throw new IOException("template path outside benchmark directory");
				}
				template = Files.toString(templateFile, Charsets.UTF_8);
				responseJson.put("statuscode", ecSucc);
				responseJson.put("template", template);
			} catch (Exception e) {
				responseJson.put("statuscode", ecFail); // 0:没有这个模板
				responseJson.put("error", "file not found");
			}
		} else {
			responseJson.put("statuscode", ecFail); // 0:没有这个模板
			responseJson.put("error", "template not found");
		}
		return responseJson;
	}

	/**
	 * Canonical paths follow symbolic links and drop .. segments before the component-wise prefix
	 * test; the directory itself and any IOException both count as outside.
	 */
	private boolean isInBenchMarkDir(File file) {
		try {
			Path base = new File(benchMarkDir + File.separator).getCanonicalFile().toPath();
			Path target = file.getCanonicalFile().toPath();
			return target.startsWith(base) && !target.equals(base);
		} catch (IOException e) {
			return false;
		}
	}
}
