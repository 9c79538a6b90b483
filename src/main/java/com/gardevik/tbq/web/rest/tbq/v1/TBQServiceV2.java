/*
 * Takes every POST for the service endpoints and routes it by the "service" name in its JSON.
 * doPost refuses work unless TBQBootstrap reports Started, then sends multipart bodies to upload
 * and all other bodies to doOtherService. doOtherService handles the two download names itself and
 * resolves every other name through TBQServiceFactory, adding the caller's IP. upload stores a
 * file and may then run the "upload" service to record the amount.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.bootstrap.TBQBootstrap;
import com.gardevik.tbq.common.TBQServiceConsts;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.fileservice.TBQProjectFileService;
import com.gardevik.tbq.fileservice.TBQProjectFileServiceFactory;
import com.gardevik.tbq.sqlite.services.ReportFilesService;

import java.io.IOException;
import java.util.Objects;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * The Class TBQServiceV2.
 */
@Component
public class TBQServiceV2 {

	/** The Constant LOG. */
	protected static final Logger LOG = LoggerFactory.getLogger(TBQServiceV2.class);

	/** The service factory. */
	private final TBQServiceFactory serviceFactory;

	/** The report files service. */
	private final ReportFilesService reportFilesService;


	/**
	 * Instantiates a new TBQ service V2.
	 *
	 * @param serviceFactory the service factory
	 * @param reportFilesService the report files service
	 */
	public TBQServiceV2(TBQServiceFactory serviceFactory, ReportFilesService reportFilesService) {
		this.serviceFactory = serviceFactory;
		this.reportFilesService = reportFilesService;
	}

	/**
	 * Do post.
	 *
	 * @param request the request
	 * @param response the response
	 * @return the response entity
	 */
	public ResponseEntity<?> doPost(HttpServletRequest request, HttpServletResponse response) {
		try {
			// The static bootstrap state is read on each request. Both refusals use HTTP 200, so
			// clients have to check statuscode, which is ecServerStarting while starting and
			// ecServerStopped for any state other than Started.
			if (TBQBootstrap.state == TBQBootstrap.State.Starting) {
				JSONObject jsonRes = new JSONObject();
				jsonRes.put("statuscode", TBQServiceConsts.ecServerStarting);
				jsonRes.put("error", "service is starting, please wait");
				return ResponseEntity.ok().body(jsonRes);
			} else if (TBQBootstrap.state != TBQBootstrap.State.Started) {
				JSONObject jsonRes = new JSONObject();
				jsonRes.put("statuscode", TBQServiceConsts.ecServerStopped);
				jsonRes.put("error", "service is stopped, please reboot");
				return ResponseEntity.ok().body(jsonRes);
			}

			// The encoding is set before the body or any part is read, because under the servlet
			// API a later call has no effect.
			request.setCharacterEncoding("UTF-8");
			response.setCharacterEncoding("UTF-8");

			String ct = request.getContentType();

			// Multipart requests carry their JSON in a part named "jsonPart" next to the file; all
			// other requests carry a bare JSON body.
			if (ct.startsWith("multipart/form-data")) {
				return upload(request, response);
			} else {
				return doOtherService(request, response);
			}
		} catch (Exception e) {
			// Every failure, including a body that does not parse as JSON, ends here and returns
			// HTTP 400 with statuscode ecFail; the details go only to the log.
			LOG.warn("DoPost run error: Exception={}", e);
			JSONObject jsonRes = new JSONObject();
			jsonRes.put("statuscode", TBQServiceConsts.ecFail);
			jsonRes.put("error", "server error");
			return ResponseEntity.badRequest().body(jsonRes);
		}
	}

	/**
	 * Do other service.
	 *
	 * @param request the request
	 * @param response the response
	 * @return the response entity
	 * @throws Exception the exception
	 */
	private ResponseEntity<?> doOtherService(HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		ServletInputStream servletInputStream = request.getInputStream();

		String jsonString = IOUtils.toString(servletInputStream, "UTF-8");

		if (jsonString != null) {
			JSONObject json = JSON.parseObject(jsonString);
			String serviceName = json.getString("service");
			if (serviceName != null) {
				LOG.debug("{} xxxbegin", serviceName);
				ResponseEntity<?> re = null;
				// "download" and "downloadreportfile" are handled here and never reach
				// TBQServiceFactory, which has no entries for them.
				if (serviceName.equals("download")) {
					String fileType = json.getString("FileType");
					// Only a FileType of exactly "checkInLog" fetches just the check-in log;
					// Objects.equals tolerates a missing FileType, which takes the normal download
					// path.
					TBQProjectFileService service = TBQProjectFileServiceFactory.createInstance();
					if (Objects.equals(fileType, "checkInLog")) {
						// 只下载Checkin文件
						re = service.downloadCheckInLog(json);
					} else {
						re = service.download(json);
					}
				} else if (serviceName.equals("downloadreportfile")) {
					re = this.reportFilesService.download(json);
				} else {
					TBQService service = this.serviceFactory.getService(serviceName);
					if (service != null) {
						String ip = getIpAddress(request);
						boolean isLocalRequest = false;
						if (ip != null) {
							json.put("ip", ip);
							isLocalRequest = ip.equals("127.0.0.1");
						}
						json.put("isLocalRequest", isLocalRequest);
						JSONObject jsonRes = service.excute(json);
						re = ResponseEntity.ok().body(jsonRes);
					}
				}
				LOG.debug("{} xxxend", serviceName);
				// A null re means an unknown service name; like a missing "service" field, it
				// falls through to an empty 400.
				if (re != null) {
					return re;
				}
			} else {
				LOG.debug("DoPost service name is null");
			}
		}
		return ResponseEntity.badRequest().build();
	}

	/**
	 * Upload.
	 *
	 * @param request the request
	 * @param response the response
	 * @return the response entity
	 * @throws Exception the exception
	 */
	private ResponseEntity<JSONObject> upload(HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		Part jsonPart = request.getPart("jsonPart");

		if (jsonPart != null) {
			String jsonString = IOUtils.toString(jsonPart.getInputStream(), "UTF-8");
			JSONObject json = JSON.parseObject(jsonString);
			String serviceName = json.getString("service");
			if (serviceName != null) {
				// The JSON is stored on the request as attribute "requestJSON" before either
				// file-service call; the plain upload call receives only the request.
				request.setAttribute("requestJSON", json);
				// Only "upload" is accepted on the multipart path; any other name, or a missing
				// jsonPart, gets an empty 400.
				if (serviceName.equals("upload")) {
					String fileType = json.getString("FileType");
					JSONObject jsonRes = null;
					TBQProjectFileService service = TBQProjectFileServiceFactory.createInstance();
					if (Objects.equals(fileType, "checkInLog")) {
						LOG.debug("{} xxxbegin", serviceName);
						jsonRes = service.uploadCheckInLog(request, json);
						LOG.debug("{} xxxend", serviceName);
					} else {
						LOG.debug("{} xxxbegin", serviceName);
						jsonRes = service.upload(request);
						LOG.debug("{} xxxend", serviceName);
					}

					// The factory's "upload" service runs only when the file service returned
					// statuscode 1 and an Amount is present, and its result then replaces the file
					// service's reply.
					if (jsonRes.getIntValue("statuscode") == 1 && json.getString("Amount") != null) {
						TBQService uploadservice = this.serviceFactory.getService(serviceName);
						if (uploadservice != null) {
							LOG.debug("{} xxxbegin", serviceName);
							jsonRes = uploadservice.excute(json);
							LOG.debug("{} xxxend", serviceName);
						}
					}

					return ResponseEntity.ok().body(jsonRes);
				}
			}
		}

		return ResponseEntity.badRequest().build();
	}

	/**
	 * Gets the ip address.
	 *
	 * @param request the request
	 * @return the ip address
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private String getIpAddress(HttpServletRequest request) throws IOException {
		// getRemoteAddr gives the direct peer, so behind a proxy this is the proxy's address
		// rather than the client's.
		String ip = request.getRemoteAddr();
		LOG.info("getIpAddress(HttpServletRequest) - getRemoteAddr - String ip=" + ip);
		return ip;
	}
}
