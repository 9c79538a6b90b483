/*
 * Contract for a request handler that takes a JSON request and returns a JSON reply, with the
 * shared service constants mixed in.
 */
package com.gardevik.tbq.core.service;

import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.common.TBQServiceConsts;

public interface TBQService extends TBQServiceConsts {

  public JSONObject excute(JSONObject request) throws Exception;
}
