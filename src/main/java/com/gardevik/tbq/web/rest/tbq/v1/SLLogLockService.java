/*
 * Grants or releases a per-project log lock held through TBQLocksManager. A release request
 * unlocks and always answers Lock 1. A lock request first works out the newest known log version
 * from the project's stored LogVersion and from the version-numbered .TBQ files in the project
 * directory. A client whose LogVersion is older than that gets Lock 0. Otherwise the lock attempt
 * decides between 1 (acquired) and 2 (held elsewhere).
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQLocksManager;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.Project;
import com.gardevik.tbq.sqlite.services.ProjectService;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SLLogLockService extends TBQAbstractService implements TBQService {
	static final Logger LOG = LoggerFactory.getLogger(SLLogLockService.class);

	@Override
	protected boolean isRequestValidate(JSONObject request) {
		String clientId = request.getString("ClientID");
		String projectGUID = request.getString("ProjectGUID");
		boolean isReleaseLock = request.getBooleanValue("ReleaseLock");
		Integer logversion = request.getInteger("LogVersion");
				
		// ClientID, ProjectGUID and LogVersion are required even for a release; ReleaseLock may be
		// absent and then reads as false.
		if ((((clientId == null || clientId.trim().equals(""))) || ((projectGUID == null || (projectGUID
				.trim().equals(""))) || logversion == null))) {
			return false;
		}

		clientId = clientId.trim();
		projectGUID = projectGUID.trim();

		return true;
	}

	/**
	 * Probes projectDir/guid_version.TBQ and recurses with version+1 while files exist, returning
	 * the highest consecutive version found, or -1 when the starting file is absent. Example: with
	 * g_3.TBQ and g_4.TBQ present, call(3) calls call(4), which calls call(5) and gets -1; call(4)
	 * returns 4, and call(3) returns 4.
	 */
	private int getMaxVersionFromFileName(String guid, int version)
			throws Exception {
		String projectDir = ServerConfiguration.getInstance().getProjectDir();
		String projectFile = String.format("%s/%s_%d.TBQ", projectDir, guid,
				version);

		if (new File(projectFile).exists()) {
			int v = getMaxVersionFromFileName(guid, version + 1);
			return (v > version ? v : version);
		}
		return -1;
	}

	private int getLogVersion(String projectGUID, Project p) throws Exception {
		int v = p.getLogVersion();
		// The file scan starts at the stored version, so a gap in numbering stops the search at
		// that gap.
		int version = getMaxVersionFromFileName(projectGUID, v);
		// When no file exists the scan gives -1, so the stored LogVersion wins.
		return (v > version ? v : version);
	}

	@Override
	@Timed
	protected JSONObject doExcute(JSONObject request) throws Exception {

		String clientId = request.getString("ClientID");
		String projectGUID = request.getString("ProjectGUID");
		boolean isReleaseLock = request.getBooleanValue("ReleaseLock");
		Integer logversion = request.getInteger("LogVersion");
		
		JSONObject resp = getResponse(1, "");
		if (isReleaseLock) {
			LOG.info("log lock of {} by {} start", projectGUID, clientId);
			TBQLocksManager.getInstance().LogUnLock(projectGUID, clientId);
			resp.put("Lock", 1);
			LOG.info("log lock of {} by {} end", projectGUID, clientId);
		} else {
			ProjectService pService = new ProjectService();
			Project p = pService.findByProjectGUID(projectGUID);
			
			int v = getLogVersion(projectGUID, p);

			LOG.info("log unlock of {} by {} start", projectGUID, clientId);

			// A client reporting a lower version than the server knows is refused without touching
			// the lock, so it cannot write on top of newer log data.
			if(logversion<v){
				resp.put("Lock", 0);
			} else if (TBQLocksManager.getInstance()
					.LogTryLock(projectGUID, clientId)) {
				resp.put("Lock", 1);
			} else {
				resp.put("Lock", 2);
				LOG.info("log unlock of {} by {}", projectGUID, clientId);
			}
			LOG.info("log unlock of {} by {} end", projectGUID, clientId);
		}

		return resp;
	}

}
