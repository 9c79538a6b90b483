/*
 * Ends a client session by handing the ClientID to TBQClientSessionManager.logout and always
 * answering statuscode 1. The request is accepted only when ClientID is non-empty.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.core.session.TBQClientSessionManager;

import org.springframework.stereotype.Component;

@Component
public class SLLogoutService extends TBQAbstractService implements TBQService {
    @Override
    @Timed
    public JSONObject doExcute(JSONObject request) throws Exception {
        String clientId = request.getString("ClientID");
        TBQClientSessionManager.getInstance().logout(clientId);
        // Success is reported without checking whether a session existed for that ClientID.
        return getResponse(1, "");
    }

    @Override
    protected boolean isRequestValidate(JSONObject request) {
        String clientId = request.getString("ClientID");
        // Whitespace-only ClientID passes, since length is tested before trimming.
        if (clientId != null && clientId.length() > 0) {
            clientId = clientId.trim();
            return true;
        }
        return false;
    }
}
