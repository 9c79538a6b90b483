/*
 * Copies the check-in log of one project to a target project GUID through
 * CheckInLogService.copyFile. Any exception becomes a status-0 response instead of propagating.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.services.CheckInLogService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SLCopyAndRenameCheckInLogService extends TBQAbstractService implements TBQService {
    @Autowired
    CheckInLogService checkInLogService;
    @Override
    protected boolean isRequestValidate(JSONObject request) {
        // Both GUIDs must be non-blank, and they are passed on untrimmed.
        String projectGUID = request.getString("ProjectGUID");
        String targetGUID = request.getString("TargetGUID");
        return !(projectGUID == null || projectGUID.trim().equals("")
                || targetGUID == null || targetGUID.trim().equals(""));
    }

    @Override
    @Timed
    protected JSONObject doExcute(JSONObject request) {
        try {
            String projectGUID = request.getString("ProjectGUID");
            String targetGUID = request.getString("TargetGUID");
            checkInLogService.copyFile(projectGUID, targetGUID);
            // The success reply is built by hand with only a statuscode of ecSucc rather than
            // through getResponse; failures print the stack trace and return status 0 with the
            // message "Exception".
            JSONObject re = new JSONObject();
            re.put("statuscode", ecSucc);
            return re;
        } catch (Exception e) {
            e.printStackTrace();
            return getResponse(0, "Exception");
        }
    }
}
