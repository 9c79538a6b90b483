/*
 * Reports the OCR state of one page, keyed by md5, page index, languages and version. If
 * PDFOCRManager already holds OCROK for that key, the answer is built locally with statuscode 1
 * and that state. Any other state sends the request JSON to the remote OCR service and returns its
 * reply. Blank required fields, or any exception, give statuscode 0.
 */
package com.gardevik.tbq.web.rest.ocr.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.ocr.services.PDFOCRManager;
import com.gardevik.tbq.ocr.services.PDFServiceUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;

@Component
public class PDFQueryService extends PDFService {
    @Timed
    public JSONObject excute(HttpServletRequest request,HttpServletResponse response, JSONObject json) throws Exception {
        String md5 = json.getString("md5");
        Integer pageindex = json.getInteger("pageindex");

        String languages = json.getString("languages");
        String version = json.getString("ocrVersion");
        JSONObject jsonRes = new JSONObject();
        if (md5 != null && !md5.trim().isEmpty() && languages != null && !languages.trim().isEmpty() && pageindex != null) {
            try {
                Integer sCache = PDFOCRManager.getInstance().getOcrState(
                    PDFOCRManager.getOcrStateKey(md5,pageindex,languages,version));
                // If getOcrState returns null, intValue throws, and the catch below turns that
                // into statuscode 0 rather than a 400.
                if (sCache.intValue() != PDFOCRManager.OCROK) {
                    jsonRes = PDFServiceUtil.post(json, ServerConfiguration.getInstance().getOcrUrl());
                } else {
                    jsonRes.put("statuscode", 1);
                    jsonRes.put("ocrstate", sCache);
                }
            } catch (Exception e) {
                jsonRes.put("statuscode", 0);
                e.printStackTrace();
            }
        }else {
            jsonRes.put("statuscode", 0);
        }
        return jsonRes;
    }
}
