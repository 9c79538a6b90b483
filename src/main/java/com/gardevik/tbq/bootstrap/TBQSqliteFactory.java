/*
 * Syncs users from the license's cached accounts at startup, but only when the caller reports that
 * the license was updated. Shutdown has nothing to release.
 */
package com.gardevik.tbq.bootstrap;

import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.license.TBQLicense;
import com.gardevik.tbq.license.TBQLicenseFactory;
import com.gardevik.tbq.sqlite.services.UserService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TBQSqliteFactory {

	final static Logger LOG = LoggerFactory.getLogger(TBQSqliteFactory.class);

	public static synchronized void startup(String admin, boolean updateLicense) throws Exception {
		LOG.info("starting: sqlite update");

		if (updateLicense) {
			TBQLicense license = TBQLicenseFactory.getInstance();
			Map<String, JSONObject> cacheAccounts = license.getCacheAccount();

			UserService service = new UserService();
			LOG.info("starting: sqlite update users");
			// An empty account map skips updateUsers, so existing users are left unchanged.
			if (!cacheAccounts.isEmpty()) {
				service.updateUsers(cacheAccounts, admin);
			}
		}
	}

	public static synchronized void shutdown() {

	}

	
}
