/*
 * Returns one table's data for a user by resolving a service class at run time. The "tablename"
 * value is placed between a fixed package prefix and the "Service" suffix, and the class is loaded
 * by reflection. It is checked to be a TableService, instantiated with its no-argument constructor
 * and asked for the data of the user found by "Email". The result goes under the table name; any
 * failure gives a server-error response.
 */
package com.gardevik.tbq.web.rest.tbq.v1;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.core.service.TBQAbstractService;
import com.gardevik.tbq.core.service.TBQService;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.services.TableService;
import com.gardevik.tbq.sqlite.services.UserService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SLGetTableService extends TBQAbstractService implements TBQService  {
	@Autowired
	UserService userService;
	@Override
	protected boolean isRequestValidate(JSONObject request) {
		String userEmail = request.getString("Email");
		String tableName = request.getString("tablename");
		if (userEmail == null || userEmail.trim().equals("") || 
				tableName == null || tableName.trim().equals("")) {
			return false;
		}

		userEmail = userEmail.trim();
		tableName = tableName.trim();

		return true;
	}
	@Override
	@Timed
	public JSONObject doExcute(JSONObject request) throws Exception {
			try {
				JSONObject resultJson = new JSONObject();
				String userEmail = request.getString("Email");
				String tableName = request.getString("tablename");

				User user = userService.findByEmail(userEmail);
				Class<?> cls;
				// Example: tablename "Trade" loads com.gardevik.tbq.sqlite.services.TradeService.
				// An unknown name throws ClassNotFoundException, which the catch below turns into
				// an error response.
				cls = Class.forName("com.gardevik.tbq.sqlite.services." + tableName + "Service");
				// only table services may be instantiated from the requested name
				if (!TableService.class.isAssignableFrom(cls)) {
					return getResponse(0, "server error");
				}
				// The instance comes from newInstance, not from Spring, so it receives no injected
				// dependencies.
				TableService ts = (TableService)cls.newInstance();
				resultJson.put(tableName, ts.getTableData(user.getID()));
				resultJson.put("statuscode", ecSucc);
				return resultJson;

			}catch (Exception e) {
				e.printStackTrace();
				return getResponse(0, "server error");
			}
		}
}
