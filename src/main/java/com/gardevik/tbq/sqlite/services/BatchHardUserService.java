/*
 * Turns a JSON array of user records into User objects and inserts them through UserService, all
 * on one SqlSession from the read-session helper that is committed once after the loop. Records
 * are inserted only when the server configuration's net-lock-account flag is on; otherwise the
 * session is committed with no inserts. Each password is stored as the Base64 text of its UTF-8
 * bytes.
 */
package com.gardevik.tbq.sqlite.services;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.util.TBQBatisSqlSessionFactory;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BatchHardUserService {
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    @Autowired
    UserService userService;

    /**
     * Expects a JSON array of objects with the keys Name, Password, RoleID and Email. Any
     * exception is printed and rethrown; the commit is then skipped, and the finally block still
     * closes the session.
     */
    public void saveUsers(String users) throws Exception{
        SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
        try{
            if(ServerConfiguration.getInstance().isNetLockAccount()) {
                JSONArray userArray = JSONArray.parseArray(users);
                userArray.forEach(userJson -> {
                    User user = new User();
                    user.setName(((JSONObject)userJson).getString("Name"));

                    // 密码使用base64编码
                    String pass = "";
                    try {
                        // For example, a password "abc" is stored as "YWJj". If encoding ever
                        // failed, the empty default would be stored.
                        pass = Base64.getEncoder().encodeToString(((JSONObject)userJson).getString("Password").getBytes("utf-8"));
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }

                    user.setPassword(pass);
                    user.setRoleID(((JSONObject)userJson).getInteger("RoleID"));
                    user.setEmail(((JSONObject)userJson).getString("Email"));
                    // Passing the shared session keeps every insert uncommitted until the single
                    // commit after the loop.
                    userService.insert(sqlSession,user);
                });
            }
            sqlSession.commit();
        } catch(Exception e){
            e.printStackTrace();
            throw e;
        } finally {
            TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
        }
    }

}
