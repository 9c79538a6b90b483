/*
 * Exposes under /tbq/ocr the same JSON-driven dispatch that /ocr uses, sharing the same four
 * service beans. Multipart requests are routed only when the JSON in part jsonPart names the
 * upload service. Plain bodies are parsed as UTF-8 JSON and routed to download, query or
 * hasupload. The services' JSON results come back as 200 bodies, download supplies its own
 * response, and every other outcome, including exceptions, becomes an empty 400.
 */
package com.gardevik.tbq.web.rest.ocr.v1;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.apache.commons.io.IOUtils;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/tbq/ocr")
public class OcrControllerV1ApiForDebug {
    /**
     * Injected service beans, one for each accepted service name.
     */
    private final PDFUploadService PDFUploadService;
    private final PDFDownloadService PDFDownloadService;
    private final PDFQueryService PDFQueryService;
    private final PDFHasUploadService PDFHasUploadService;
    public OcrControllerV1ApiForDebug(PDFUploadService PDFUploadService, PDFDownloadService PDFDownloadService, PDFQueryService PDFQueryService, PDFHasUploadService PDFHasUploadService) {
        this.PDFUploadService = PDFUploadService;
        this.PDFDownloadService = PDFDownloadService;
        this.PDFQueryService = PDFQueryService;
        this.PDFHasUploadService = PDFHasUploadService;
    }

    @PostMapping()
    public ResponseEntity<?> doPost(HttpServletRequest request, HttpServletResponse response) {
        String jsonString = null;
        JSONObject json = null;

        try {
            String ct = request.getContentType();
            // getContentType returns null when no Content-Type header is sent; startsWith then
            // throws, and the request ends as 400.
            if (ct.startsWith("multipart/form-data")) {
                Part jsonPart = request.getPart("jsonPart");
                if (jsonPart != null) {
                    // The JSON part is decoded as UTF-8 before parsing; the dataPart holding the
                    // file is left for the upload service.
                    jsonString = IOUtils.toString(jsonPart.getInputStream(), "UTF-8");
                    json = JSON.parseObject(jsonString);

                    String serviceName = json.getString("service");
                    if (serviceName != null && serviceName.equals("upload")) { // 上传请求以 multipart 方式携带文件，单独处理
                        JSONObject r = PDFUploadService.excute(request, response, json);
                        return ResponseEntity.ok().body(r);
                    }
                }
            } else {
                ServletInputStream servletInputStream = request.getInputStream();
                jsonString = IOUtils.toString(servletInputStream, "UTF-8");

                if (jsonString != null) {
                    // Malformed JSON or a missing service field leads to an exception or to no
                    // branch matching, and either way to the 400 below.
                    json = JSON.parseObject(jsonString);
                    String serviceName = json.getString("service");
                    if (serviceName != null) {
                        if (serviceName.equals("download")) {
                            // This branch passes the service's ResponseEntity through unchanged,
                            // since it may carry a file or a 404.
                            return PDFDownloadService.excute(request, response, json);
                        } else if (serviceName.equals("query")) {
                            JSONObject r = PDFQueryService.excute(request, response, json);
                            return ResponseEntity.ok().body(r);
                        }else if (serviceName.equals("hasupload")){
                            JSONObject r = PDFHasUploadService.excute(request, response, json);
                            return  ResponseEntity.ok().body(r);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The stack trace is printed and the error is otherwise swallowed, so the client sees
            // the generic 400.
            e.printStackTrace();
        }

        return ResponseEntity.badRequest().build();
    }
}
