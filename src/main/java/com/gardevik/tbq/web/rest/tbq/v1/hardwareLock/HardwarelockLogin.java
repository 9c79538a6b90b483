/*
 * Handles a login request, which a version mismatch answers at once. Otherwise the user found by
 * Email goes through an existence check and then a password check. A statuscode still 1 afterwards
 * is turned into the user's JSON, with role and server settings added. The chain writes 2 for an
 * unknown email and 4 for a wrong password; any exception ends in ecFail with "server error".
 */
package com.gardevik.tbq.web.rest.tbq.v1.hardwareLock;

import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.Role;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.services.RoleService;
import com.gardevik.tbq.sqlite.services.UserService;
import com.gardevik.tbq.web.rest.util.CheckVersionUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HardwarelockLogin extends TBQAbstractService implements TBQService {
    @Autowired
    UserService userService;

    @Override
    public JSONObject doExcute(JSONObject request) throws Exception {
        JSONObject responseJson = validateVersion(request);
        try{
            // An empty response means the client version matched, and only then does login go on.
            if(!responseJson.isEmpty()){
                return responseJson;
            }
            // Chain order matters: the password link dereferences user, so the existence link must
            // run first and stop the chain on null.
            AbstractValidateLogon validateLogin = new ValidateExistImp();
            validateLogin.user = userService.findByEmail(request.getString("Email"));
            validateLogin.setNextValidate(new ValidatePwdImp());
            validateLogin.execValidate(new LockUser(request),responseJson);
            // Reached whatever the chain wrote; doLogin alone decides by statuscode.
            responseJson = doLogin(validateLogin.user,responseJson);

        }catch (Exception e){
            responseJson.put("statuscode", ecFail);
            responseJson.put("error", "server error");
            e.printStackTrace();
        }
        return responseJson;
    }

    private JSONObject doLogin(User user,JSONObject responseJson)throws Exception{
        // Only 1 means both links passed; a 2 or a 4 falls through and the chain's response is
        // returned unchanged.
        if(1 == responseJson.getIntValue("statuscode")){
            // A new object replaces the response, so the fields built here plus ecSucc are all the
            // client gets on success.
            JSONObject res = user.toJson();
            RoleService rs = new RoleService();
            Role r = rs.find(user.getRoleID());
            res.put("Role", r.toJson());
            res.put("BrokerPort", ServerConfiguration.getInstance().getBrokerPort());
            res.put("EtenderPort", ServerConfiguration.getInstance().getEtenderPort());
            res.put("companyAccount",ServerConfiguration.getInstance().getAccount());
            res.put("statuscode", ecSucc);
            return res;
        }
        return responseJson;
    }

    @Override
    protected boolean isRequestValidate(JSONObject request) {
        // True only when both the Email and Password keys are present, empty strings included.
        String email = request.getString("Email");
        String pwd = request.getString("Password");
        return email != null && pwd != null;
    }
    /**
     * Gives an empty object when CheckVersionUtil reports 0. A positive result gives an
     * ecVersionhigh response and a negative one gives ecVersionlow.
     */
    protected JSONObject validateVersion(JSONObject request){
        int cv = CheckVersionUtil.getCompareState(request);
        JSONObject responseJson = new JSONObject();
        if (cv > 0) {
            responseJson = getResponse(ecVersionhigh, "");

        }else if(cv < 0 ){
            responseJson = getResponse(ecVersionlow, "");
        }
        return responseJson;
    }

}
