/*
 * Stores a check-in message for a project through CheckInLogService. Both ProjectGUID and
 * CheckInMessage must be non-blank, and doExcute passes the values on untrimmed.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.services.CheckInLogService;

import org.springframework.stereotype.Service;

@Service
public class SLUpdateCheckInLogService extends TBQAbstractService implements TBQService{
    private CheckInLogService checkInLogService;

    /**
     * Constructor injection: Spring supplies the CheckInLogService bean when it creates this
     * service.
     */
    public SLUpdateCheckInLogService(CheckInLogService checkInLogService) {
        this.checkInLogService = checkInLogService;
    }

    @Override
    protected boolean isRequestValidate(JSONObject request) {
        String projectGUID = request.getString("ProjectGUID");
        String checkInMessage = request.getString("CheckInMessage");
        // True only when both values are non-null and contain something besides whitespace.
        return projectGUID != null && !projectGUID.trim().equals("") &&
                checkInMessage != null && !checkInMessage.trim().equals("");
    }

    @Override
    @Timed
    protected JSONObject doExcute(JSONObject request) {
        try {
            String projectGUID = request.getString("ProjectGUID");
            String checkInMessage = request.getString("CheckInMessage");

            checkInLogService.updateLog(projectGUID, checkInMessage);
            // On success the answer is a hand-built object that holds only statuscode ecSucc; it
            // is not produced through getResponse.
            JSONObject re = new JSONObject();
            re.put("statuscode", ecSucc);
            return re;
        }catch (Exception e){
            // Any failure in updateLog is printed to stderr and turned into status 0 with the
            // fixed text Exception, so the caller never sees the underlying message.
            e.printStackTrace();
            return getResponse(0, "Exception");
        }
    }
}
