/*
 * Checks out a set of items for one client in a project and module type, and refuses the whole
 * request if any listed item is already checked out by a different client. Either way it returns
 * the current check-out records. doExcute indexes the records by item ID and classifies each
 * requested ID. When there is no conflict it calls CheckOutInfoService.checkOutIn with final
 * argument 1, then rereads the records to build the CheckoutInfo array. Records missing a ClientID
 * get one derived from their owner's email and are saved along the way. A notice goes out only
 * when NotifyOther is true.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.activemq.MessagePublisherFactory;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.CheckOutInfo;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.services.CheckOutInfoService;
import com.gardevik.tbq.sqlite.services.ProjectService;
import com.gardevik.tbq.sqlite.services.UserService;
import com.gardevik.tbq.utils.TBQUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLCheckOutService extends TBQAbstractService implements TBQService {

    @Autowired
    ProjectService projectService;

    @Autowired
    UserService userService;

    @Autowired
    CheckOutInfoService checkOutInfoService;

    @Override
    protected boolean isRequestValidate(JSONObject request) {
        String useremail = request.getString("Email");
        String projectGUID = request.getString("ProjectGUID");
        Integer moduletype = request.getInteger("ModuleType");
        String ids = request.getString("IDs");
        boolean notifyOther = request.getBooleanValue("NotifyOther");
        String clientId = request.getString("ClientID");
        // IDs may be an empty string here, which makes the call a read of the current check-out
        // state without changing it; NotifyOther is read with getBooleanValue, which yields false
        // when the key is absent.
        if (useremail == null || useremail.trim().equals("") ||
                projectGUID == null || projectGUID.trim().equals("") ||
                clientId == null || ids == null) {
            return false;
        }
        useremail = useremail.trim();
        projectGUID = projectGUID.trim();
        ids = ids.trim();
        return true;
    }

    @Override
    @Timed
    protected JSONObject doExcute(JSONObject request) throws Exception {
        String useremail = request.getString("Email");
        String projectGUID = request.getString("ProjectGUID");
        Integer moduletype = request.getInteger("ModuleType");
        String ids = request.getString("IDs");
        boolean notifyOther = request.getBooleanValue("NotifyOther");
        String clientId = request.getString("ClientID");

        Integer projectId = projectService.getProjectId(projectGUID);
        User u = userService.findByEmail(useremail);

        List<CheckOutInfo> infos = checkOutInfoService.findByProjectIDModuleTypeID(projectId, moduletype);
        HashMap<Integer, CheckOutInfo> checkOutInfos = new HashMap<Integer, CheckOutInfo>();
        for (CheckOutInfo coi : infos) {
            checkOutInfos.put(coi.getItemID(), coi);
        }

        List<CheckOutInfo> checkedInItems = new ArrayList<CheckOutInfo>();
        StringBuffer sbNewItems = new StringBuffer();

        boolean checkOutByOther = false;
        String[] idarr = ids.split(";");
        for (String s : idarr) {
            if (!s.trim().equals("")) {
                Integer id = Integer.valueOf(s.trim());
                if (checkOutInfos.containsKey(id)) {
                    CheckOutInfo info = checkOutInfos.get(id);
                    // Records without a ClientID get one built from the owner's email with the
                    // "TBQ" tag and are saved before the comparison below, so the equals check has
                    // a value to compare against.
                    if (info.getClientID() == null || info.getClientID().isEmpty()) {
                        User user = userService.find(info.getUserID());
                        info.setClientID(TBQUtils.getClientId(user.getEmail(), "TBQ"));
                        checkOutInfoService.update(info);
                    }
                    // A record in any other state counts as a conflict only when its ClientID
                    // differs from the caller's; items the caller's own client already holds are
                    // left as they are.
                    if (info.getState() == 0) { // 只有检入的可以检出
                        checkedInItems.add(info);
                    } else if (!info.getClientID().equals(clientId)) {
                        checkOutByOther = true;
                        // Breaking here drops every candidate gathered so far. With IDs "4;5",
                        // item 4 in state 0 and item 5 held by client B, a request from client A
                        // checks out nothing and gets ecOtherCheckOut.
                        break;
                    }
                } else {
                    sbNewItems.append(id).append(";");
                }
            }
        }

        if (!checkOutByOther) {
            if (!ids.equals("")) {
                checkOutInfoService.checkOutIn(projectId, u.getID(), clientId, moduletype, sbNewItems.toString(), checkedInItems, "", 1);
                // The records are reloaded so the response reflects the state after checkOutIn
                // rather than the list read before it.
                infos = checkOutInfoService.findByProjectIDModuleTypeID(projectId, moduletype);
            }
        }
        JSONArray coInfos = new JSONArray();
        for (CheckOutInfo coi : infos) {
            JSONObject co = new JSONObject();
            co.put("ID", coi.getItemID());
            // Records whose user cannot be found are left out of the response, and the ClientID
            // backfill is repeated here because the list may have been reloaded.
            User ua = userService.find(coi.getUserID());
            if (ua != null) {
                co.put("Email", ua.getEmail());// 有可能user已经被删除了
                if (coi.getClientID() == null || coi.getClientID().isEmpty()) {
                    coi.setClientID(TBQUtils.getClientId(ua.getEmail(), "TBQ"));
                    checkOutInfoService.update(coi);
                }
                co.put("ClientID", coi.getClientID());
                co.put("Name", ua.getName());
                co.put("State", coi.getState());
                coInfos.add(co);
            }
        }
        JSONObject response = null;
        // On conflict the status is ecOtherCheckOut with the current records attached, so the
        // caller sees which client holds each item.
        if (checkOutByOther) {
            response = getResponse(ecOtherCheckOut, "ecOtherCheckOut");
            response.put("CheckoutInfo", coInfos);
        } else {
            response = getResponse(1, "");
        }

        response.put("CheckoutInfo", coInfos);
        if (notifyOther) {
            JSONObject jsMsg = new JSONObject();
            jsMsg.put("notifymsg_type", "notifymsg_checkout");
            jsMsg.put("ProjectGUID", projectGUID);
            jsMsg.put("notifymsg_from", request.getString("ClientID"));
            JSONObject jsContent = new JSONObject();
            jsContent.put("ProjectGUID", projectGUID);
            jsMsg.put("notifymsg_content", jsContent);
            MessagePublisherFactory.getMessagePublisher().send("com.gardevik.tbq", jsMsg.toString());
        }
        return response;
    }

}
