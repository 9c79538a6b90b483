/*
 * Refreshes the license account cache and copies its accounts into the user store, together with
 * the admin from ServerConfiguration. Every request passes validation, and any failure is answered
 * with status 0 and the exception message.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.license.TBQLicense;
import com.gardevik.tbq.license.TBQLicenseFactory;
import com.gardevik.tbq.sqlite.services.UserService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLSyncAuthService extends TBQAbstractService implements TBQService {

    @Autowired
    UserService userService;

    @Override
    protected boolean isRequestValidate(JSONObject request) {
        return true;
    }

    @Override
    @Timed
    public JSONObject doExcute(JSONObject request) throws Exception
    {
        try {
            // The refresh runs before the accounts are read, so the map below reflects the
            // refreshed cache.
            TBQLicenseFactory.getInstance().updateCache();
            TBQLicense license = TBQLicenseFactory.getInstance();
            Map<String, JSONObject> cacheAccounts = license.getCacheAccount();

            String admin = ServerConfiguration.getInstance().getAdmin();
            // When the account map is empty, userService is not called at all, and the answer is
            // still status 1.
            if (!cacheAccounts.isEmpty()) {
                userService.updateUsers(cacheAccounts,admin);
            }
            return getResponse(1, "");
        } catch (Exception e) {
            e.printStackTrace();
            return getResponse(0, e.getMessage());
        }
    }
}
