/*
 * Lets one fixed account trigger rolePermissionRelationService.updateAllUsers. Validation accepts
 * only a request whose Email equals a single hard-coded value, and execution runs the update and
 * answers with status 1.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.services.RolePermissionRelationService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLSpecialAuthorizationService extends TBQAbstractService implements TBQService{
    @Autowired
    RolePermissionRelationService rolePermissionRelationService;

    @Override
    protected boolean isRequestValidate(JSONObject request) {

        String useremail = request.getString("Email");
        // The comparison is exact and case-sensitive with no trimming, so an email with different
        // letter case or surrounding spaces is rejected.
        if (useremail == null || !useremail.equals("special.user@mail.example")) {
            return false;
        }
        return true;
    }

    @Override
    @Timed
    protected JSONObject doExcute(JSONObject request) throws Exception {
        rolePermissionRelationService.updateAllUsers();
        return getResponse(1, "");
    }

}
