/*
 * First link of the login chain: passes on only when a user was found for the email, otherwise
 * writes statuscode 2 and stops.
 */
package com.gardevik.tbq.web.rest.tbq.v1.hardwareLock;

import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.sqlite.services.UserService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ValidateExistImp extends AbstractValidateLogon {
    @Autowired
    UserService userService;

    @Override
    protected void validate(LockUser validateU, JSONObject responseJson)throws Exception {
        //用户存在验证
        if (user != null) {
            // Continues to the password link with the same user.
            needValidate = true;
        } else {
            responseJson.put("statuscode", 2);
        }
    }
}
