/*
 * Runs a chain of logon checks against one shared JSON response. Each link's validate either
 * writes a failing statuscode or sets needValidate, which passes control and the looked-up user to
 * the next link. The caller must set user on the first link and wire the links with
 * setNextValidate before calling execValidate. getUsersInfo separately reads a JSON array from a
 * file in the server directory.
 */
package com.gardevik.tbq.web.rest.tbq.v1.hardwareLock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.common.DBConsts;
import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.sqlite.domain.User;

import java.io.File;

abstract public  class AbstractValidateLogon implements DBConsts{
    static public final String FILE_NAME = "usersInfo.json";
    /**
     * Stays false unless a subclass's validate sets it; false stops the chain at this link, so the
     * last link needs no next one.
     */
    protected boolean needValidate;
    protected User user;
    protected AbstractValidateLogon nextValidate;
    protected JSONObject returnUserInfo;

    public void setNextValidate(AbstractValidateLogon nextValidate) {
        this.nextValidate = nextValidate;
    }

    public void execValidate(LockUser validateU, JSONObject responseJson){
        try{
            // Status is reset to 1 before every link, so a link sees 1 unless an earlier link
            // stopped the chain with its own code.
            responseJson.put("statuscode",1);
            validate(validateU, responseJson);
            if(needValidate){
                // The next link inherits the user found so far, since only the first link is given
                // one by the caller.
                nextValidate.user = user;
                nextValidate.execValidate(validateU,responseJson);
            }

        }catch (Exception e){
            // Exceptions are printed and swallowed, leaving whatever statuscode was last written.
            e.printStackTrace();
        }

    }
    protected abstract void  validate(LockUser validateU, JSONObject responseJson) throws Exception;

    public JSONArray getUsersInfo() throws Exception{
        // The path is the server directory, a separator and usersInfo.json; the parsed array is
        // returned as read.
        String usersFile = ServerConfiguration.getInstance().getServerDir()+ File.separator+FILE_NAME;
        String usersInfo = ServerConfiguration.getInstance().getFileContent(new File(usersFile));
        return JSON.parseArray(usersInfo);
    }

}
