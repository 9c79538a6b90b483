/*
 * Writes a batch of rows into a table chosen by name. The request's Table object supplies
 * tablename and tabledata, a TableService implementation is located by class name, and that
 * implementation receives the editor's Email together with the rows. When NotifyOther is true, a
 * message naming the table is published; any failure is answered with status 0 and the text server
 * error.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.activemq.MessagePublisherFactory;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.services.TableService;

import org.springframework.stereotype.Component;

@Component
public class SLUpdateTableService extends TBQAbstractService implements TBQService {

    @Override
    protected boolean isRequestValidate(JSONObject request) {
        String userEmail = request.getString("Email");
        // Table and a non-blank Email are the only requirements; tablename and tabledata are not
        // checked here.
        if (!request.containsKey("Table")) {
            return false;
        }
        if (userEmail==null || userEmail.trim().equals("")) {
            return false;
        }

        userEmail = userEmail.trim();

        return true;
    }

    @Override
    @Timed
    public JSONObject doExcute(JSONObject request) throws Exception {
        try {
            JSONObject table = request.getJSONObject("Table");
            JSONObject resultJson = new JSONObject();
            /*
            * 表结构
            * tablename  表名
            * Email  修改数据的用户
            * tabledata  表中数据
            * */
            String tablename = table.getString("tablename");
            String userEmail = request.getString("Email");
            JSONArray tabledata = table.getJSONArray("tabledata");

            TableService ts;
            // The class name is derived by appending Service to tablename: Item loads
            // com.gardevik.tbq.sqlite.services.ItemService. newInstance calls the no-argument
            // constructor and creates a fresh object outside the Spring context, so no @Autowired
            // fields are filled. A missing class or a failed cast ends in the catch below.
            ts = (TableService) Class.forName("com.gardevik.tbq.sqlite.services." + tablename + "Service").newInstance();
            ts.updateTableData(userEmail, tabledata);

            resultJson.put("statuscode", ecSucc);

            // getBooleanValue returns false when NotifyOther is absent, so other clients are told
            // only when the request asks for it.
            boolean notifyOther = request.getBooleanValue("NotifyOther");
            if(notifyOther){
                JSONObject jsMsg = new JSONObject();
                jsMsg.put("notifymsg_type", "notifymsg_table");
                jsMsg.put("notifymsg_from",request.getString("ClientID"));
                JSONObject jsContent = new JSONObject();
                jsContent.put("tablename", tablename);
                jsMsg.put("notifymsg_content", jsContent);

                MessagePublisherFactory.getMessagePublisher().send("com.gardevik.tbq", jsMsg.toString());
            }

            return resultJson;
        } catch (Exception e) {
            // The exception detail is only printed to stderr; the caller receives the fixed text.
            e.printStackTrace();
            return getResponse(0, "server error");
        }
    }
}
