/*
 * Replaces the whole role set with the list in the request. Each role not named Administrator is
 * built with its type, permission map and users, then updated if a matching role exists or
 * inserted if not. Every stored role whose description is absent from the request is then deleted,
 * and a role-change message is published. An error at any step turns the answer into ecFail.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.activemq.MessagePublisherFactory;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.Role;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.services.RoleService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLUpdateRolesService extends TBQAbstractService implements TBQService {


    @Autowired
    RoleService roleService;

    @Override
    @Timed
    public JSONObject doExcute(JSONObject request) throws Exception {
        JSONObject responseJson = new JSONObject();
        try {
            // 请求中出现的所有角色名
            Set<String> requestRoleNames = new HashSet<>();

            // A missing Roles key yields null here, and the size call throws before any role
            // changes. An empty array instead leads the sweep below to delete every stored role.
            JSONArray jsonRoles = request.getJSONArray("Roles");
            for(int i=0;i<jsonRoles.size();i++){
                JSONObject jsonRole = jsonRoles.getJSONObject(i);
                String roleName = jsonRole.getString("Name");
                Integer roleType = jsonRole.getInteger("RoleType");
                // Each name is recorded before the Administrator check, so the sweep keeps a
                // stored role whose description matches that name exactly even though the loop
                // never updates it.
                requestRoleNames.add(roleName);

                // The match ignores case, so administrator or ADMINISTRATOR is skipped as well. A
                // missing Name throws here and ends in ecFail.
                if (!roleName.equalsIgnoreCase("Administrator")) {
                    Role role = new Role();
                    role.setDescription(roleName);
                    role.setRoleType(roleType);

                    Map<String, Integer> permissions = new HashMap<String, Integer>();
                    // Only the first element of the Permission array is read. Each of its keys
                    // becomes one permission with an integer value, so {"Edit":1,"View":0} gives
                    // two entries.
                    JSONObject jsonPerm  = jsonRole.getJSONArray("Permission").getJSONObject(0);
                    for (String key : jsonPerm.keySet()) {
                        permissions.put(key, jsonPerm.getInteger(key));
                    }
                    role.setPermissions(permissions);

                    List<User> users = new ArrayList<User>();
                    JSONArray jsonUsers = jsonRole.getJSONArray("users");
                    for (int j=0;j<jsonUsers.size();j++) {
                        JSONObject jsonUser = jsonUsers.getJSONObject(j);
                        String strUserName  = jsonUser.getString("Name");
                        String strUserEmail = jsonUser.getString("Email");
                        User newUser = new User();
                        newUser.setName(strUserName);
                        newUser.setEmail(strUserEmail);
                        // Picture is optional, and the byte conversion happens only when the key
                        // is present.
                        if (jsonUser.containsKey("Picture")) {
                            byte[] picture = jsonUser.getBytes("Picture");
                            newUser.setPicture(picture);
                        }
                        users.add(newUser);
                    }
                    role.setUsers(users);

                    // A RoleType of -1 is matched against existing roles by description, and any
                    // other type is matched by its type number. A missing RoleType fails on
                    // unboxing here and ends in ecFail.
                    if (roleType == -1) {
                        if (roleService.findByDescription(roleName) != null) {
                            roleService.update(role);
                        }else {
                            roleService.insert(role);
                        }
                    } else {
                        if (roleService.findByRoleType(roleType) != null) {
                            roleService.update(role);
                        }else {
                            roleService.insert(role);
                        }
                    }
                }
            }

            // 删除请求中不存在的角色
            List<Role> roles = roleService.findAll();
            for(Role r:roles)
            {
                // The comparison is exact and case-sensitive against the names collected in the
                // loop above.
                if (!requestRoleNames.contains(r.getDescription())) {
                    roleService.delete(r.getID());
                }
            }

            JSONObject jsMsg = new JSONObject();
            // The message has no content field, only its type and the sender's ClientID.
            jsMsg.put("notifymsg_type", "notifymsg_role");
            jsMsg.put("notifymsg_from", request.getString("ClientID"));
            MessagePublisherFactory.getMessagePublisher().send("com.gardevik.tbq", jsMsg.toString());

            responseJson.put("statuscode", ecSucc);
        } catch (Exception e) {
            responseJson.put("error", "update roles fail");
            responseJson.put("statuscode", ecFail);
            e.printStackTrace();
        }
        return responseJson;
    }

    @Override
    protected boolean isRequestValidate(JSONObject request) {
        String clientId = request.getString("ClientID");
        // Only ClientID is checked here; Roles and its entries are not validated.
        return clientId != null ? true:false;
    }
}
