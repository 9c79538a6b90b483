/*
 * Sets a user's password from a request. The user is found by Email, the Password value is stored
 * on it, and the record is updated, answering with status 1. Any exception from the lookup, the
 * setter or the update is caught, printed and answered with ecFail and "server error" instead.
 */
package com.gardevik.tbq.web.rest.tbq.v1.hardwareLock;

import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.services.UserService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ModifyPassword extends TBQAbstractService implements TBQService {
    @Autowired
    UserService userService;

    @Override
    public JSONObject doExcute(JSONObject request) throws Exception {
        JSONObject responseJson = new JSONObject();
        try{
            User user = userService.findByEmail(request.getString("Email"));
            user.setPassword(request.getString("Password"));
            userService.update(user);
            // The success response is built fresh; responseJson is used only on the error path.
            return  getResponse(1, "");
        }catch (Exception e){
            responseJson.put("statuscode", ecFail);
            responseJson.put("error", "server error");
            e.printStackTrace();
        }
        return responseJson;
    }

    @Override
    protected boolean isRequestValidate(JSONObject request) {
        // Both keys must be present; their values get no further check here.
        String email = request.getString("Email");
        String pwd = request.getString("Password");
        return email != null && pwd != null;
    }
}
