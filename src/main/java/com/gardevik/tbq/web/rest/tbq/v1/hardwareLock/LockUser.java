/*
 * Holds the Email and Password copied from a login request for the validators; the constructor
 * leaves type and account unset.
 */
package com.gardevik.tbq.web.rest.tbq.v1.hardwareLock;

import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.common.DBConsts;

public  class LockUser implements DBConsts {
    public String email;
    public  String pwd;
    public String type;
    public String account;
    public LockUser(JSONObject request) {
        email = request.getString("Email");
        pwd = request.getString("Password");
    }
}
