/*
 * Contract for reading rows as JSON by user ID and writing JSON rows back by user email.
 */
package com.gardevik.tbq.sqlite.services;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public interface TableService {
    JSONObject getTableData(int userID);

    void updateTableData(String useremail,JSONArray tabledata);
}
