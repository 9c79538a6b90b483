/*
 * Last link of the login chain: writes statuscode 4 when the stored password differs from the
 * request's, and never passes control on.
 */
package com.gardevik.tbq.web.rest.tbq.v1.hardwareLock;

import com.alibaba.fastjson.JSONObject;

public class ValidatePwdImp extends  AbstractValidateLogon{
    @Override
    protected void validate(LockUser validateU, JSONObject responseJson) throws Exception{
        if (!user.getPassword().equals(validateU.pwd)) {
            responseJson.put("statuscode",4);
        }
    }
}
