/*
 * Manages stored benchmark template records and their files, dispatching on the request's service
 * value. Delete, exist-by-ID, exist-by-name and query are named explicitly, and any other service
 * value is treated as a rename. isRequestValidate follows the same dispatch to decide which fields
 * are required. Records go through static BenchMarkService methods, while template files live
 * under the directory read from ServerConfiguration at construction. Before removing a file,
 * deleteItem checks with isInBenchMarkDir that the resolved path lies inside that directory.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.BenchMarkTemplate;
import com.gardevik.tbq.sqlite.services.BenchMarkService;
import com.google.common.base.Objects;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class SLBenchMarkTemplateDataService extends TBQAbstractService implements TBQService {

	/**
	 * Root of the template files; stays null if reading the configuration throws in the
	 * constructor.
	 */
	private String benchMarkDir;
	public SLBenchMarkTemplateDataService() {
		try {
			benchMarkDir = ServerConfiguration.getInstance().getBenchmarkDir();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected boolean isRequestValidate(JSONObject request) {
		String serviceName = request.getString("service");
		if ("benchMarkTemplateDelete".equals(serviceName)) {
			JSONArray templateIDArray = request.getJSONArray("templateIDArray");
			return templateIDArray != null;
		}
		if ("benchMarkTemplateExistByID".equals(serviceName)) {
			String templateID = request.getString("templateID");
			return templateID != null && !Objects.equal(templateID, "");
		}
		if ("benchMarkTemplateExist".equals(serviceName)) {
			String name = request.getString("name");
			return name != null && !Objects.equal(name, "");
		}
		if ("benchMarkTemplateQuery".equals(serviceName)) {
			return true;
		}
		// Rename needs a non-null templateID and a non-empty name; an empty templateID still
		// passes here.
		String templateID = request.getString("templateID");
		String name = request.getString("name");
		return templateID != null && name != null && !Objects.equal(name, "");
	}

	@Override
	@Timed
	protected JSONObject doExcute(JSONObject request) throws Exception {
		String serviceName = request.getString("service");
		if ("benchMarkTemplateDelete".equals(serviceName)) {
			return deleteItem(request);
		}
		if ("benchMarkTemplateExistByID".equals(serviceName)) {
			return existByID(request);
		}
		if ("benchMarkTemplateExist".equals(serviceName)) {
			return existByName(request);
		}
		if ("benchMarkTemplateQuery".equals(serviceName)) {
			return queryTemplate(request);
		}
		return renameTemplate(request);
	}
	private JSONObject renameTemplate(JSONObject request) {
		String templateID = request.getString("templateID");
		String name = request.getString("name");
		JSONObject responseJson = new JSONObject();
		// Any existing template with the new name blocks the rename, including the template
		// itself, so renaming to its current name fails with "template exist".
		List<BenchMarkTemplate> sameNameTemplates = BenchMarkService.findByName(name);
		if (sameNameTemplates != null && sameNameTemplates.size() > 0) {
			responseJson.put("statuscode", ecFail); // 0:已经存在相同名字或者id错误
			responseJson.put("error", "template exist");
			return responseJson;
		}
		BenchMarkTemplate benchMarkTemplate = BenchMarkService.find(templateID);
		if (benchMarkTemplate != null) {
			benchMarkTemplate.name = name;
			BenchMarkService.update(benchMarkTemplate);
			responseJson.put("statuscode", ecSucc); 
			List<BenchMarkTemplate> allBenchMarkTemplates = BenchMarkService.findAll();
			List<JSONObject> result = Lists.newArrayList();
			if (allBenchMarkTemplates != null) {
				result = allBenchMarkTemplates.stream().map(rt -> rt.toJson()).collect(Collectors.toList());
			}
			JSONObject jsMsg = new JSONObject();
			jsMsg.put("notifymsg_type", "notifymsg_reportTemplate");
			jsMsg.put("Command", "Update");
			JSONObject jsContent = new JSONObject();
			jsContent.put("reportTemplateArray", result);
			jsMsg.put("notifymsg_content", jsContent);
		} else {
			responseJson.put("statuscode", ecFail); // 0:已经存在相同名字或者id错误
			responseJson.put("error", "template not found");
		}
		return responseJson;
	}
	
	private JSONObject queryTemplate(JSONObject request) {
		List<BenchMarkTemplate> allBenchMarkTemplates = BenchMarkService.findAll();
		List<JSONObject> result = Lists.newArrayList();
		if (allBenchMarkTemplates != null) {
			result = allBenchMarkTemplates.stream().map(rt -> rt.toJson()).collect(Collectors.toList());
		}
		JSONObject response = getResponse(1, "");
		response.put("benchMarkTemplateArray", result);		
		return response;
	}
	
	private JSONObject existByName(JSONObject request) {
		JSONObject responseJson = new JSONObject();
		String name = request.getString("name");
		List<BenchMarkTemplate> benchMarkTemplates = BenchMarkService.findByName(name);
		if (benchMarkTemplates != null && benchMarkTemplates.size() > 0) {
			responseJson.put("statuscode", ecSucc); 
			// When several templates share the name, only the first match is returned; a found
			// template is reported with ecSucc alongside the text "name Exist".
			responseJson.put("benchMarkTemplateInfo", benchMarkTemplates.get(0).toJson());
			responseJson.put("error", "name Exist");
		} else {
			responseJson.put("statuscode", ecFail); // 0:已经存在相同名字或者id错误
			responseJson.put("error", "template not found");
		}
		return responseJson;
	}
	private JSONObject existByID(JSONObject request) {
		JSONObject responseJson = new JSONObject();
		String templateID = request.getString("templateID");
		BenchMarkTemplate benchMarkTemplate = BenchMarkService.find(templateID);
		if (benchMarkTemplate != null) {
			responseJson.put("statuscode", ecSucc); 
			responseJson.put("benchMarkTemplateInfo", benchMarkTemplate.toJson());
			responseJson.put("error", "name Exist");
		} else {
			responseJson.put("statuscode", ecFail); // 0:已经存在相同名字或者id错误
			responseJson.put("error", "template not found");
		}
		return responseJson;
	}
	private JSONObject deleteItem(JSONObject request) {
		JSONArray templateIDArray = request.getJSONArray("templateIDArray");
		// IDs with no matching record are skipped; each element is cast to String, so a non-string
		// element throws ClassCastException.
		templateIDArray.forEach(templateID -> {
			BenchMarkTemplate benchMarkTemplate = BenchMarkService.find((String) templateID);
			if (benchMarkTemplate != null) {
				String templateFilePath = benchMarkDir + File.separator + benchMarkTemplate.templatePath;
				// The record is deleted even when the path check fails and the file is kept.
				if (isInBenchMarkDir(new File(templateFilePath))) {
					deletefile(templateFilePath);
				}
				BenchMarkService.delete((String) templateID);
			}
		});
		List<BenchMarkTemplate> allBenchMarkTemplates = BenchMarkService.findAll();
		List<JSONObject> result = Lists.newArrayList();
		if (allBenchMarkTemplates != null) {
			result = allBenchMarkTemplates.stream().map(rt -> rt.toJson()).collect(Collectors.toList());
		}
		JSONObject jsMsg = new JSONObject();
		jsMsg.put("notifymsg_type", "notifymsg_reportTemplate");
		jsMsg.put("Command", "Update");
		JSONObject jsContent = new JSONObject();
		jsContent.put("reportTemplateArray", result);
		jsMsg.put("notifymsg_content", jsContent);
		// Success is returned no matter how many IDs matched.
		return getResponse(1, "");
	}

	/**
	 * Resolves both paths canonically, which removes .. segments and follows symbolic links, then
	 * compares them component by component; e.g. a templatePath of "../x.bpt" resolves outside and
	 * returns false. The directory itself is excluded, so an empty templatePath cannot select the
	 * whole directory. Any IOException during resolution counts as outside.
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

	/**
	 * Deletes a writable file, or a directory after recursively deleting its entries. Results of
	 * File.delete are ignored, so a directory that still holds an unwritable file stays in place.
	 * Any exception is printed and swallowed.
	 */
	private void deletefile(String delpath) {
		try {
			File file = new File(delpath);
			if (file.isFile() && file.canWrite()) { // 为文件且可写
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
