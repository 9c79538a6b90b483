/*
 * Returns all trades shaped as a small table. A "schema" string names the columns and a "records"
 * array holds each trade's toJson. Both are wrapped under "Trade" with status 200.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.Trade;
import com.gardevik.tbq.sqlite.services.TradeService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLGetTradeListService extends TBQAbstractService implements TBQService {
	@Autowired
	TradeService tradeService;
	@Override
	@Timed
	public JSONObject doExcute(JSONObject request) throws Exception {
		JSONObject resultJson = new JSONObject();
		JSONObject tradeJson = new JSONObject();
		JSONArray dataarray = new JSONArray();
		// 1、查询数据库
		List<Trade> alltrades = tradeService.findAll();
		for (Trade t : alltrades) {
			dataarray.add(t.toJson());
		}
		// The column list is a fixed comma-separated string, not derived from Trade.toJson, so
		// changing one does not change the other.
		tradeJson.put("schema", "Trade,TradeDescription,OrderNumber");
		tradeJson.put("records", dataarray);
		resultJson.put("Trade", tradeJson);
		resultJson.put("statuscode", 200);
		return resultJson;
	}
	@Override
	protected boolean isRequestValidate(JSONObject request) {
		return true;
	}
}
