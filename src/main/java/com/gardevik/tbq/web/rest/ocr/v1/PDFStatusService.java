/*
 * Writes the overall OCR status from PDFOCRManager straight into the servlet response as JSON. The
 * output carries statuscode 1, or statuscode 0 if reading the status throws.
 */
package com.gardevik.tbq.web.rest.ocr.v1;

import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.ocr.services.PDFOCRManager;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;

@Component
public class PDFStatusService extends PDFService {
    public void excute(HttpServletRequest request,HttpServletResponse response, JSONObject json) throws ServletException, IOException {
        JSONObject jsonRes = new JSONObject();
        try {

            jsonRes.put("statuscode", 1);
            jsonRes.put("ocrStatus",PDFOCRManager.getInstance().ocrStatus());
        }
        catch (Exception e) {
            jsonRes.put("statuscode", 0);
            e.printStackTrace();
        }
        // The JSON is appended to the response writer rather than returned, so the caller receives
        // nothing back.
        response.getWriter().append(jsonRes.toString());
    }

}
