/*
 * Answers a client's keep-alive poll using the offline and license flags on TBQKeepActiveFactory
 * and the session table in TBQClientSessionManager. The checks run in a fixed order. The
 * offline-overdue code 213 comes first, then license-expired 210. Only then is the Email's session
 * consulted: a missing online session gives 2, and a found one is refreshed and gives 1. Any
 * exception is turned into statuscode 0 with its message.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.keepactive.TBQKeepActiveFactory;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.core.session.TBQClientSessionManager;

import org.springframework.stereotype.Component;

/**
 * @ClassName: SLKeepActiveService
 * @Description: 保持在线， 判断会话中是否有此用户的相关信息， 如果没有 那么 statuscode为2
 */
@Component
public class SLKeepActiveService extends TBQAbstractService implements TBQService {
    @Override
    @Timed
    public JSONObject doExcute(JSONObject request) throws Exception {
        JSONObject resultJson = new JSONObject();
        try {
            String userEmail = request.getString("Email");
            // 213 is returned only when both flags are true, so an offline period that has started
            // but is under seven days falls through to the later checks.
            if (TBQKeepActiveFactory.sevenUndisconnectStart && TBQKeepActiveFactory.overSevenDays) {
                resultJson.put("statuscode", 213);
            } else if (TBQKeepActiveFactory.userLicenseExpired) {
                resultJson.put("statuscode", 210);
            } else {
                if (!TBQClientSessionManager.getInstance().isKeepOnlineByEmail(userEmail)) {
                    resultJson.put("statuscode", 2);
                } else {
                    // The session is refreshed only for a user already known to be online; this
                    // call never creates a session.
                    TBQClientSessionManager.getInstance().update(userEmail);
                    resultJson.put("statuscode", 1);
                }
            }
        } catch (Exception e) {
            // Exceptions are not rethrown, so the caller always gets a JSON body.
            resultJson.put("statuscode", 0);
            resultJson.put("error", e.getMessage());
        }
        return resultJson;
    }

    @Override
    protected boolean isRequestValidate(JSONObject request) {
        String userEmail = request.getString("Email");
        // An empty Email is rejected, but a whitespace-only one passes because the value is not
        // trimmed here.
        if (userEmail != null && userEmail.length() > 0) {
            return true;
        }
        return false;
    }
}
