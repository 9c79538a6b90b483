/*
 * Tests the /v2/api endpoints over real HTTP against one server that TestServer starts in
 * stand-alone mode. Before any test runs, a user logs in through the v1 /service call, the web API
 * is shown to still refuse that user, and then a JMS client connects to the broker port the login
 * returned; the setup polls until the same Basic credentials are accepted. Requests go through
 * http, then api, then ok or code. All tests share one server and database, so the project, trade
 * and unit tests compare counts with what they find when they start rather than with fixed
 * numbers.
 */
package com.gardevik.tbq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.conf.ServerConfiguration;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import javax.jms.Connection;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The web API (/v2/api) and its login through DomainUserDetailsService, in stand-alone mode. */
public class WebApiTest {
	static final String EMAIL = "web@example.com";
	static final String AUTH = EMAIL + "||pw:pw";
	/**
	 * Stays open for every test and is closed only in stop(), so the user stays connected while
	 * the web API is in use.
	 */
	static Connection client;

	@BeforeClass
	public static void start() throws Exception {
		// TestServer.start returns at once if the server is already running in this JVM, so these
		// parameters take effect only for the first caller.
		TestServer.start("stand_alone", "{\"hasbindaccount\":\"1\"}");
		// The answer must carry statuscode 1, and its BrokerPort is used below to reach the JMS
		// broker.
		JSONObject login = TestServer.service("login", "Email", EMAIL, "Password", "pw", "FingerPrint", "f1",
				"ServiceVersion", "7.0.0.0", "productType", "TBQ", "serverApiVersion", "27.0.0", "Version", "100");
		assertEquals(login.toJSONString(), 1, (int) login.getInteger("statuscode"));
		// A v1 login alone does not open the web API; it still answers 401 at this point.
		assertEquals(401, http("GET", "/v2/api/users", null, AUTH).code);
		// the desktop client's JMS consumer puts the user online, which webLogin then accepts
		client = new ActiveMQConnectionFactory("tcp://127.0.0.1:" + login.getIntValue("BrokerPort")).createConnection();
		// Uses the "email&&TBQ" client ID form, the same one the projects test passes as ClientID
		// to newproject.
		client.setClientID(EMAIL + "&&TBQ");
		client.start();
		// The session and consumer are not kept in variables; they close together with client.
		client.createSession(false, Session.AUTO_ACKNOWLEDGE).createConsumer(new org.apache.activemq.command.ActiveMQTopic("com.gardevik.tbq"));
		// The loop has no update step: each check of the condition sends a new GET. It retries
		// every 200 ms and fails once 20 s have passed without a 200.
		for (long end = System.currentTimeMillis() + 20000; http("GET", "/v2/api/users", null, AUTH).code != 200;) {
			assertTrue("web login refused", System.currentTimeMillis() < end);
			Thread.sleep(200);
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		client.close();
	}

	/**
	 * A null auth sends no Authorization header, and a null body sends neither a body nor a
	 * Content-Type. TestServer.read reads the error stream for codes of 400 and up, so 4xx answers
	 * return their body instead of throwing.
	 */
	static TestServer.Response http(String method, String path, String body, String auth) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + TestServer.port + path).openConnection();
		c.setRequestMethod(method);
		if (auth != null) {
			c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
		}
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		return TestServer.read(c);
	}

	static TestServer.Response api(String method, String path, String body) throws Exception {
		return http(method, "/v2/api/" + path, body, AUTH);
	}

	/**
	 * Returns null for an empty body. Otherwise fastjson's JSON.parse returns a JSONArray, a
	 * JSONObject, or a boxed number for a bare count such as "2".
	 */
	static Object ok(String method, String path, String body) throws Exception {
		TestServer.Response r = api(method, path, body);
		assertEquals(method + " " + path + ": " + r.text(), 200, r.code);
		return r.body.length == 0 ? null : JSON.parse(r.text());
	}

	/**
	 * Returns only the status code, for the cases that are expected to fail.
	 */
	static int code(String method, String path, String body) throws Exception {
		return api(method, path, body).code;
	}

	/**
	 * Without credentials, with an unknown email, without the "||password" part, or with a
	 * mismatched password, the web API answers 401. The v1 endpoints /service and /tbq/service
	 * answer 200 with no credentials at all. For /ocr the test only requires that the answer is
	 * not 401.
	 */
	@Test
	public void webLoginGuardsOnlyTheWebApi() throws Exception {
		assertEquals(401, http("GET", "/v2/api/roles", null, null).code);
		assertEquals(401, http("GET", "/v2/api/roles", null, "other@example.com||pw:pw").code);
		assertEquals(401, http("GET", "/v2/api/roles", null, EMAIL + ":pw").code);
		assertEquals(401, http("GET", "/v2/api/roles", null, EMAIL + "||pw:other").code);
		// no back-office admin password is set, so there is no admin login
		assertEquals(401, http("GET", "/v2/api/roles", null, "admin||<admin-password>:<admin-password>").code);
		assertEquals(200, http("GET", "/v2/api/roles", null, AUTH).code);
		assertEquals(200, TestServer.post("/service", "application/json", "{\"service\":\"getroles\"}".getBytes()).code);
		assertEquals(200, TestServer.post("/tbq/service", "application/json", "{\"service\":\"getroles\"}".getBytes()).code);
		assertTrue(TestServer.post("/ocr", "application/json", "{\"service\":\"query\"}".getBytes()).code != 401);
	}

	@Test
	public void projects() throws Exception {
		int before = (Integer) ok("GET", "projects/count", null);
		// The projects are created as Bravo then Alpha, so that sorting by description gives a
		// different order from insertion.
		for (String name : new String[] { "Bravo", "Alpha" }) {
			assertEquals(1, (int) TestServer.service("newproject", "ProjectGUID", "guid-" + name, "Name", name, "CreatorName", "web",
					"Email", EMAIL, "Type", "TBQ", "License", "L", "ClientID", EMAIL + "&&TBQ").getInteger("statuscode"));
		}
		assertEquals(before + 2, ((JSONArray) ok("GET", "projects", null)).size());
		assertEquals(before + 2, ok("GET", "projects/count", null));
		// If Alpha and Bravo are the only projects, their description order is Alpha, Bravo.
		// Expecting Bravo from offset=2 with pageSize=1 then means the offset names the second
		// item rather than skipping two.
		JSONArray page = (JSONArray) ok("GET", "projects/byPage?sortField=Description&offset=2&pageSize=1", null);
		assertEquals(1, page.size());
		assertEquals("Bravo", page.getJSONObject(0).getString("description"));
		int id = page.getJSONObject(0).getIntValue("id");
		assertEquals("guid-Bravo", ((JSONObject) ok("GET", "projects/" + id, null)).getString("projectGUID"));
		assertEquals(404, code("GET", "projects/999", null));
		// The backup reads the project from the project folder as "<guid>.TBQ", so that file has
		// to exist before the POST.
		File file = new File(ServerConfiguration.getInstance().getProjectDir(), "guid-Bravo.TBQ");
		file.getParentFile().mkdirs();
		TestServer.write(file, "project bytes");
		ok("POST", "projects/backup", "{\"projectguid\":\"guid-Bravo\"}");
		// The copy is made in the background under a folder named for today's date in yyyy-MM-dd.
		// The loop waits up to 20 s until the copy exists and is not empty, so it does not read a
		// copy that is still being written.
		File copy = new File(ServerConfiguration.getInstance().getBackUpDir(),
				new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/guid-Bravo.TBQ");
		for (long end = System.currentTimeMillis() + 20000; !copy.isFile() || copy.length() == 0;) {
			assertTrue("no backup copy", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
		assertEquals("project bytes", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
	}

	/**
	 * Role 1 (Administrator) cannot be deleted, and renaming another role to "Administrator" is
	 * refused with 400. Deleting a role that is already gone also gives 400, where the dictionary
	 * endpoints give 404.
	 */
	@Test
	public void roles() throws Exception {
		assertTrue(((JSONArray) ok("GET", "roles", null)).size() > 1);
		assertEquals("Administrator", ((JSONObject) ok("GET", "roles/1", null)).getString("description"));
		int id = ((JSONObject) ok("POST", "roles", "{\"description\":\"Surveyor\",\"permissions\":{\"ExportProject\":1},\"roleType\":0}"))
				.getIntValue("id");
		ok("PUT", "roles", "{\"id\":" + id + ",\"description\":\"Chief\",\"permissions\":{\"ExportProject\":0},\"roleType\":0}");
		JSONObject role = (JSONObject) ok("GET", "roles/" + id, null);
		assertEquals("Chief", role.getString("description"));
		assertEquals(0, role.getJSONObject("permissions").getIntValue("ExportProject"));
		assertEquals(400, code("PUT", "roles", "{\"id\":" + id + ",\"description\":\"Administrator\",\"permissions\":{}}"));
		assertEquals(404, code("PUT", "roles", "{\"id\":999,\"description\":\"X\",\"permissions\":{}}"));
		assertEquals(404, code("GET", "roles/999", null));
		assertEquals(400, code("DELETE", "roles/1", null));
		ok("DELETE", "roles/" + id, null);
		assertEquals(400, code("DELETE", "roles/" + id, null));
	}

	@Test
	public void styleSettingDicts() throws Exception {
		assertTrue(((JSONArray) ok("GET", "styleSettingDicts", null)).size() > 1);
		// Overwrites the existing entry with id 2. A PUT updates an entry but does not create one,
		// so an unknown id gives 404.
		ok("PUT", "styleSettingDicts", "{\"id\":2,\"fillColor\":255,\"fontColor\":0,\"fontName\":\"Calibri\",\"fontSize\":10,\"fontStyle\":0}");
		JSONObject s = (JSONObject) ok("GET", "styleSettingDicts/2", null);
		assertEquals("Calibri", s.getString("fontName"));
		assertEquals(255, s.getIntValue("fillColor"));
		assertEquals(404, code("PUT", "styleSettingDicts", "{\"id\":999,\"fontName\":\"X\"}"));
		assertEquals(404, code("GET", "styleSettingDicts/999", null));
	}

	@Test
	public void tradeDicts() throws Exception {
		int n = ((JSONArray) ok("GET", "tradeDicts", null)).size();
		ok("PUT", "tradeDicts", "{\"id\":1,\"trade\":\"Prelims\",\"description\":\"Prelims work\"}");
		assertEquals("Prelims work", ((JSONObject) ok("GET", "tradeDicts/1", null)).getString("description"));
		// The POST answers with the whole list, not the new entry. The loop therefore finds the
		// new id by its trade "Roofing", keeping the last match. If nothing matches, id stays 0.
		JSONArray all = (JSONArray) ok("POST", "tradeDicts", "{\"trade\":\"Roofing\",\"description\":\"Roofing work\"}");
		assertEquals(n + 1, all.size());
		int id = 0;
		for (int i = 0; i < all.size(); i++) {
			id = "Roofing".equals(all.getJSONObject(i).getString("trade")) ? all.getJSONObject(i).getIntValue("id") : id;
		}
		ok("DELETE", "tradeDicts/" + id, null);
		assertEquals(n, ((JSONArray) ok("GET", "tradeDicts", null)).size());
		assertEquals(404, code("DELETE", "tradeDicts/" + id, null));
		assertEquals(404, code("GET", "tradeDicts/" + id, null));
		assertEquals(404, code("PUT", "tradeDicts", "{\"id\":999,\"trade\":\"X\"}"));
	}

	@Test
	public void unitDicts() throws Exception {
		int n = ((JSONArray) ok("GET", "unitDicts", null)).size();
		ok("PUT", "unitDicts", "{\"id\":1,\"unit\":\"m\",\"description\":\"Linear metre\"}");
		assertEquals("Linear metre", ((JSONObject) ok("GET", "unitDicts/1", null)).getString("description"));
		// Changing entry 1's unit to "m2" is refused with 400.
		assertEquals(400, code("PUT", "unitDicts", "{\"id\":1,\"unit\":\"m2\",\"description\":\"Dup\"}"));
		int id = ((JSONObject) ok("POST", "unitDicts", "{\"unit\":\"t\",\"description\":\"Tonne\"}")).getIntValue("id");
		assertEquals(n + 1, ((JSONArray) ok("GET", "unitDicts", null)).size());
		assertEquals(400, code("POST", "unitDicts", "{\"unit\":\"t\",\"description\":\"Again\"}"));
		ok("DELETE", "unitDicts/" + id, null);
		assertEquals(404, code("DELETE", "unitDicts/" + id, null));
		assertEquals(404, code("GET", "unitDicts/" + id, null));
		assertEquals(404, code("PUT", "unitDicts", "{\"id\":999,\"unit\":\"x\"}"));
	}

	@Test
	public void users() throws Exception {
		// Logging in a second email creates a second user to edit. This login's answer is not
		// checked.
		TestServer.service("login", "Email", "second@example.com", "Password", "pw", "FingerPrint", "f2", "ServiceVersion", "7.0.0.0",
				"productType", "TBQ", "serverApiVersion", "27.0.0", "Version", "100");
		JSONArray all = (JSONArray) ok("GET", "users", null);
		assertTrue(all.size() > 1);
		int id = 0;
		for (int i = 0; i < all.size(); i++) {
			id = "second@example.com".equals(all.getJSONObject(i).getString("email")) ? all.getJSONObject(i).getIntValue("id") : id;
		}
		// The request names the field "roleId", but the answer and the GET spell it "roleID".
		assertEquals(2, ((JSONObject) ok("PUT", "users", "{\"id\":" + id + ",\"roleId\":2}")).getIntValue("roleID"));
		assertEquals(2, ((JSONObject) ok("GET", "users/" + id, null)).getIntValue("roleID"));
		assertEquals(404, code("PUT", "users", "{\"id\":999,\"roleId\":2}"));
		assertEquals(404, code("GET", "users/999", null));
	}

	@Test
	public void workingTime() throws Exception {
		// Start and end are both today, so the end date counts as inclusive.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		ok("POST", "workingtime", "{\"email\":\"" + EMAIL + "\",\"workingTime\":30}");
		ok("POST", "workingtime", "{\"email\":\"" + EMAIL + "\",\"workingTime\":15}");
		ok("POST", "workingtime", "{\"email\":\"time@example.com\",\"workingTime\":5}");
		JSONArray report = (JSONArray) ok("GET", "workingtime?start=" + day + "&end=" + day, null);
		assertEquals(2, report.size());
		assertEquals("time@example.com", report.getJSONObject(0).getString("email"));
		assertEquals(5, report.getJSONObject(0).getIntValue("totalWorkingTime"));
		assertEquals("web", report.getJSONObject(1).getString("name"));
		assertEquals(45, report.getJSONObject(1).getIntValue("totalWorkingTime"));
		assertEquals(0, ((JSONArray) ok("GET", "workingtime?start=2000-01-01&end=2000-01-02", null)).size());
		// A body without an email gives 400, and so does a date that is not yyyy-MM-dd.
		assertEquals(400, code("POST", "workingtime", "{\"workingTime\":5}"));
		assertEquals(400, code("GET", "workingtime?start=yesterday&end=" + day, null));
	}

	@Test
	public void comResource() throws Exception {
		JSONObject v = (JSONObject) ok("GET", "comresource/version", null);
		assertEquals("7.0.0.100", v.getJSONObject("data").getString("version"));
		// With no downloadCom.zip present, the download answers HTTP 200 with a JSON statuscode of
		// 0. Once the file exists, the same call returns the file's raw bytes.
		assertEquals(0, ((JSONObject) ok("GET", "comresource/download", null)).getIntValue("statuscode"));
		TestServer.write(new File(ServerConfiguration.getInstance().getComResourceDir(), "downloadCom.zip"), "zip bytes");
		assertEquals("zip bytes", api("GET", "comresource/download", null).text());
	}
}
