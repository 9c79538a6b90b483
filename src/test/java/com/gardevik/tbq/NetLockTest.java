/*
 * Starts the program in net_lock mode once for the class and checks batch user creation through
 * the service commands. It covers the stored fields and role IDs, the per-user copies of the
 * dictionary tables, the all-or-nothing rejection of a batch that repeats an email, and the role
 * set this mode offers. The helpers user and records read state back through getusers and
 * gettable, so the assertions see what the service reports rather than what was sent.
 */
package com.gardevik.tbq;

import static com.gardevik.tbq.TestServer.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.sqlite.services.UserService;

import org.junit.BeforeClass;
import org.junit.Test;

public class NetLockTest {

	@BeforeClass
	public static void start() throws Exception {
		// The second argument is the JSON configuration for the started server; hasbindaccount is
		// "1" here as in the other test classes.
		TestServer.start("net_lock", "{\"hasbindaccount\":\"1\"}");
	}

	/**
	 * Scans the whole getusers list for an exact, case-sensitive match on Email and returns null
	 * when none matches, which the rejected-batch check below relies on.
	 */
	static JSONObject user(String email) throws Exception {
		for (Object o : service("getusers").getJSONArray("users")) {
			if (email.equals(((JSONObject) o).getString("Email"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/**
	 * Fetches one named table for a user; the answer nests the rows under the table name and then
	 * under "records".
	 */
	static JSONArray records(String email, String table) throws Exception {
		return service("gettable", "Email", email, "tablename", table).getJSONObject(table).getJSONArray("records");
	}

	@Test
	public void batchCreatedUsersAreStoredWithTheirRolesAndDefaults() throws Exception {
		JSONObject r = service("batchcreateuser", "users", JSON.parseArray("[{\"Name\":\"Ann\",\"Password\":\"pw1\",\"RoleID\":1,"
				+ "\"Email\":\"ann@mail.example\"},{\"Name\":\"Bob\",\"Password\":\"pw2\",\"RoleID\":2,\"Email\":\"bob@mail.example\"}]"));
		assertEquals(1, r.getIntValue("statuscode"));
		assertEquals(1, user("ann@mail.example").getIntValue("RoleID"));
		assertEquals("Bob", user("bob@mail.example").getString("Name"));
		// Reads the stored password directly through UserService rather than through a service
		// command; the stored value is expected to differ from the plain "pw2" sent in the batch.
		assertEquals("cHcy", new UserService().findByEmail("bob@mail.example").getPassword());
		// Each new user gets one Trade row per TradeDict row and one Unit row per UnitDict row, so
		// only the counts are compared, not the contents.
		assertEquals(records("bob@mail.example", "TradeDict").size(), records("bob@mail.example", "Trade").size());
		assertEquals(records("bob@mail.example", "UnitDict").size(), records("bob@mail.example", "Unit").size());

		// a batch holding an email already in use stores none of its users and says so
		assertEquals(0, service("batchcreateuser", "users", JSON.parseArray("[{\"Name\":\"Cy\",\"Password\":\"p\",\"RoleID\":2,"
				+ "\"Email\":\"cy@mail.example\"},{\"Name\":\"Ann2\",\"Password\":\"p\",\"RoleID\":2,\"Email\":\"ann@mail.example\"}]")).getIntValue("statuscode"));
		// Cy comes first in the rejected batch, so its absence shows the whole batch is dropped,
		// not only the entries after the repeated email.
		assertEquals(null, user("cy@mail.example"));
		assertEquals("Ann", user("ann@mail.example").getString("Name"));

		// the net-lock role set, and no user lost to syncauthorization's empty account list
		String roles = service("getroles").toJSONString();
		assertTrue(roles.contains("Administrator") && roles.contains("QS"));
		// The surrounding quotes make this match a role named exactly Users, not any longer name
		// containing that word.
		assertFalse(roles.contains("\"Users\""));
		assertEquals(1, service("syncauthorization").getIntValue("statuscode"));
		assertTrue(user("ann@mail.example") != null && user("bob@mail.example") != null);
	}
}
