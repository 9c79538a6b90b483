/*
 * Copies check-in and check-out state from one project to another by handing both GUIDs to
 * CheckOutInfoService.copyCheckState, then answers with status 1; any exception propagates out of
 * doExcute.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.services.CheckOutInfoService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

// 复制检入检出的状态
@Component
public class SLCopyCheckStateService extends TBQAbstractService implements TBQService {
    @Autowired
    CheckOutInfoService checkOutInfoService;

    @Override
    protected boolean isRequestValidate(JSONObject request) {
        // These keys are spelled oldProjectGuid and newProjectGuid, not ProjectGUID as in the
        // other services, and both must be non-blank.
        String oldProjectGuid = request.getString("oldProjectGuid");
        String newProjectGuid = request.getString("newProjectGuid");
        return !(oldProjectGuid == null || oldProjectGuid.trim().equals("")
                || newProjectGuid == null || newProjectGuid.trim().equals(""));
    }

    @Override
    @Timed
    protected JSONObject doExcute(JSONObject request) throws Exception {
        String oldProjectGuid = request.getString("oldProjectGuid");
        String newProjectGuid = request.getString("newProjectGuid");
        // The GUIDs are passed on untrimmed.
        checkOutInfoService.copyCheckState(oldProjectGuid, newProjectGuid);
        return getResponse(1, "");
    }
}
