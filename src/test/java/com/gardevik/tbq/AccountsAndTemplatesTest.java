/*
 * Runs end-to-end checks against one server started once for the class in stand-alone mode,
 * sending JSON commands through TestServer.service and reading statuscode from each reply. The
 * checks cover role editing, the authorization commands, each user's tables, report and benchmark
 * templates, and global locks. The start step logs in a first user to learn the broker port. It
 * then connects a watcher client to the notice topic, and that client fills the shared inbox.
 * notice drains the inbox until a notice of the wanted type arrives. Every test works on the same
 * server, so each one uses its own emails, role names and lock types.
 */
package com.gardevik.tbq;

import static com.gardevik.tbq.TestServer.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.sqlite.services.ReportTemplateService;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.BeforeClass;
import org.junit.Test;

public class AccountsAndTemplatesTest {
	/**
	 * Taken from the first login reply, and read by every later client() call.
	 */
	static int brokerPort;
	/**
	 * Filled on the broker's listener thread and drained by notice(), so it has to be a
	 * thread-safe blocking queue.
	 */
	static LinkedBlockingQueue<JSONObject> inbox = new LinkedBlockingQueue<>();

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start("stand_alone", "{\"hasbindaccount\":\"1\"}");
		// Must run before client(), because client() builds its broker URL from brokerPort.
		brokerPort = login("first@t.example").getIntValue("BrokerPort");
		// The connection is not kept, so it stays open and keeps filling inbox for the whole
		// class.
		client("watcher@t.example&&TBQ", inbox);
	}

	static JSONObject login(String email) throws Exception {
		JSONObject r = service("login", "Email", email, "Password", "p", "FingerPrint", "f", "ServiceVersion", "7.0.0.100",
				"productType", "TBQ", "serverApiVersion", "27.0.0", "Version", "7.0.0.100");
		// The whole reply is the failure message, so a refused login shows why.
		assertEquals(r.toJSONString(), 1, (int) r.getInteger("statuscode"));
		return r;
	}

	/** A desktop client subscribed to the notice topic. */
	static Connection client(String clientId, LinkedBlockingQueue<JSONObject> q) throws Exception {
		Connection c = new ActiveMQConnectionFactory("tcp://localhost:" + brokerPort).createConnection();
		// JMS requires the client id to be set before any other use of the connection; the server
		// lists clients online under this id.
		c.setClientID(clientId);
		Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
		// Every message is expected to be a TextMessage holding JSON; any other kind fails the
		// cast inside the listener.
		s.createConsumer(s.createTopic("com.gardevik.tbq")).setMessageListener(m -> {
			try {
				q.add(JSON.parseObject(((TextMessage) m).getText()));
			} catch (JMSException e) {
				// A listener cannot throw checked exceptions, so the JMS failure is wrapped.
				throw new IllegalStateException(e);
			}
		});
		// No messages are delivered until start is called.
		c.start();
		return c;
	}

	static JSONObject notice(String type) throws Exception {
		// Each poll waits at most 10 s, and a notice of another type is dropped for good. The loop
		// only fails after a 10 s gap with nothing arriving, so a steady stream of unrelated
		// notices makes it wait longer.
		for (JSONObject n; (n = inbox.poll(10, TimeUnit.SECONDS)) != null;) {
			if (type.equals(n.getString("notifymsg_type"))) {
				return n;
			}
		}
		throw new AssertionError("no notice " + type);
	}

	static int code(JSONObject r) {
		return r.getIntValue("statuscode");
	}

	/**
	 * Sends command with no parameters, then scans the array under list and returns the first
	 * entry whose key field, read as a string, equals value. It returns null when nothing matches,
	 * and value must not be null.
	 */
	static JSONObject find(String command, String list, String key, String value) throws Exception {
		for (Object o : service(command).getJSONArray(list)) {
			if (value.equals(((JSONObject) o).getString(key))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	static JSONObject role(String name) throws Exception {
		return find("getroles", "Roles", "Description", name);
	}

	static JSONObject user(String email) throws Exception {
		return find("getusers", "users", "Email", email);
	}

	/** The updateroles request: every listed role under "Name", plus extra ones. */
	static JSONArray roles(String skip, JSONObject... extra) throws Exception {
		// Every role from getroles is resent with a Name copied from its Description, because the
		// request names roles by Name. A null skip keeps every role. roles("Estimators") resends
		// all but that one, which deletes it on the server.
		JSONArray a = new JSONArray();
		for (Object o : service("getroles").getJSONArray("Roles")) {
			JSONObject r = (JSONObject) o;
			if (!r.getString("Description").equals(skip)) {
				a.add(r.fluentPut("Name", r.getString("Description")));
			}
		}
		for (JSONObject r : extra) {
			a.add(r);
		}
		return a;
	}

	@Test
	public void rolesAreAddedChangedAndRemovedWithTheirPermissionsAndNotices() throws Exception {
		// Logging in creates the user, so the new role can list it by email.
		login("estimator@t.example");
		// A Permission entry maps permission names to values; users lists the role's members by
		// Name and Email.
		JSONObject est = JSON.parseObject("{\"Name\":\"Estimators\",\"RoleType\":-1,\"Permission\":[{\"ExportProject\":1,"
				+ "\"AllProjectReview\":0}],\"users\":[{\"Name\":\"e\",\"Email\":\"estimator@t.example\"}]}");
		assertEquals(1, code(service("updateroles", "ClientID", "w&&TBQ", "Roles", roles(null, est))));
		// The role-change notice names the ClientID that sent the update.
		assertEquals("w&&TBQ", notice("notifymsg_role").getString("notifymsg_from"));
		JSONObject added = role("Estimators");
		assertEquals(1, added.getJSONArray("Permission").getJSONObject(0).getIntValue("ExportProject"));
		assertEquals("estimator@t.example", added.getJSONArray("users").getJSONObject(0).getString("Email"));

		// est is changed and resent in place of the stored Estimators entry, which roles() skips
		// so the role is not listed twice.
		est.getJSONArray("Permission").getJSONObject(0).put("ExportProject", 2);
		assertEquals(1, code(service("updateroles", "ClientID", "w&&TBQ", "Roles", roles("Estimators", est))));
		assertEquals(2, role("Estimators").getJSONArray("Permission").getJSONObject(0).getIntValue("ExportProject"));

		// A role left out of the list is deleted; its user is then shown with RoleID 2.
		assertEquals(1, code(service("updateroles", "ClientID", "w&&TBQ", "Roles", roles("Estimators"))));
		assertEquals(null, role("Estimators"));
		assertEquals(2, user("estimator@t.example").getIntValue("RoleID"));
		assertTrue(role("Administrator") != null && role("Users") != null);
		// Without ClientID the request answers 3.
		assertEquals(3, code(service("updateroles", "Roles", roles(null))));
		// a role naming an unknown permission is not saved, and the request says so
		JSONObject bad = JSON.parseObject("{\"Name\":\"Bad\",\"RoleType\":-1,\"Permission\":[{\"NoSuch\":1}],\"users\":[]}");
		assertEquals(0, code(service("updateroles", "ClientID", "w&&TBQ", "Roles", roles(null, bad))));
		assertEquals(null, role("Bad"));
	}

	@Test
	public void authorizationCommandsKeepEveryUser() throws Exception {
		// Both users must exist before syncauthorization, which must leave every user in place.
		login("keep1@t.example");
		login("keep2@t.example");
		assertEquals(1, code(service("syncauthorization")));
		assertTrue(user("keep1@t.example") != null && user("keep2@t.example") != null);
		assertEquals(1, user("keep1@t.example").getIntValue("RoleID"));

		// Code 3 for an email already in use, 1 for a new one; afterwards Administrator and Users
		// report the same permissions.
		assertEquals(3, code(service("specialauthorization", "Email", "keep1@t.example")));
		assertEquals(1, code(service("specialauthorization", "Email", "special.user@mail.example")));
		assertEquals(role("Administrator").getJSONArray("Permission"), role("Users").getJSONArray("Permission"));

		// batchcreateuser is for net-lock servers only: here nothing is added
		assertEquals(1, code(service("batchcreateuser", "users",
				JSON.parseArray("[{\"Name\":\"n\",\"Password\":\"p\",\"RoleID\":2,\"Email\":\"batch@t.example\"}]"))));
		assertEquals(null, user("batch@t.example"));
	}

	@Test
	public void eachTableIsServedByNameAndNewUsersGetTheDefaults() throws Exception {
		// Logging in creates DICT's own tables, seeded from the dictionaries.
		login(DICT);
		// the user's own Trade, Unit and StyleSetting start as copies of the dictionaries
		String[] tables = { "Trade", "TradeDict", "Unit", "UnitDict", "StyleSetting", "StyleSettingDict" };
		// Pairs are walked two at a time: own table at i, its dictionary at i + 1.
		for (int i = 0; i < tables.length; i += 2) {
			JSONArray own = records(tables[i]), dict = records(tables[i + 1]);
			assertTrue(tables[i], dict.size() > 1);
			assertEquals(tables[i], dict.size(), own.size());
			// The compared field is named by the table's first four letters, "Unit" for Unit, and
			// read from the second record.
			assertEquals(dict.getJSONObject(1).getString(tables[i].substring(0, 4)), own.getJSONObject(1).getString(tables[i].substring(0, 4)));
		}
		assertEquals(0, records("ExtraWordDict").size());
		// Each row replaces a whole table with the given data: two rows each, and an empty array
		// for TradeDict.
		String[][] rows = { { "Trade", "[{\"Trade\":\"T1\",\"ItemType\":0},{\"Trade\":\"T2\",\"ItemType\":1}]" },
				{ "Unit", "[{\"Unit\":\"u1\"},{\"Unit\":\"u2\"}]" },
				{ "StyleSetting", "[{\"itemID\":1,\"fontName\":\"Mono\"},{\"itemID\":2,\"fontName\":\"Sans\"}]" },
				{ "ExtraWordDict", "[{\"Word\":\"w1\"},{\"Word\":\"w2\"}]" }, { "TradeDict", "[]" } };
		for (String[] r : rows) {
			// updatetable expects tablename and tabledata wrapped in one Table object.
			JSONObject table = new JSONObject().fluentPut("tablename", r[0]).fluentPut("tabledata", JSON.parseArray(r[1]));
			assertEquals(1, code(service("updatetable", "Email", DICT, "ClientID", "x", "NotifyOther", true, "Table", table)));
			// With NotifyOther true the server publishes a table notice naming the table.
			assertEquals(r[0], notice("notifymsg_table").getJSONObject("notifymsg_content").getString("tablename"));
			// For TradeDict the expected count is read back from the table itself, so that row
			// only checks the status and the notice.
			assertEquals(r[0], r[0].equals("TradeDict") ? records("TradeDict").size() : 2, records(r[0]).size());
		}
		assertEquals("w2", records("ExtraWordDict").getJSONObject(1).getString("Word"));
		// getalltrades answers 200 rather than 1, and its Trade records include more than DICT's
		// two rows.
		JSONObject all = service("getalltrades");
		assertEquals(200, code(all));
		assertTrue(all.toJSONString().contains("T2") && all.getJSONObject("Trade").getJSONArray("records").size() > 2);
		// The User table is not served (0), nor are tables for an unknown email (0); leaving out
		// tablename gives 3.
		assertEquals(0, code(service("gettable", "Email", DICT, "tablename", "User")));
		assertEquals(0, code(service("gettable", "Email", "nobody@t.example", "tablename", "Trade")));
		assertEquals(3, code(service("gettable", "Email", DICT)));
	}

	static final String DICT = "dict@t.example";

	/**
	 * Each gettable reply holds the table under its own name, with the rows under records.
	 */
	static JSONArray records(String table) throws Exception {
		return service("gettable", "Email", DICT, "tablename", table).getJSONObject(table).getJSONArray("records");
	}

	/** The seven commands of one template kind. */
	void templates(String prefix, File dir, String ext, String listKey) throws Exception {
		// Two uploads of type 1; each is written as name plus extension into dir, holding the
		// exact text.
		JSONObject a = service(prefix + "Upload", "name", prefix + "A", "template", "text A", "type", 1);
		JSONObject b = service(prefix + "Upload", "name", prefix + "B", "template", "text B", "type", 1);
		assertEquals(1, code(a));
		assertEquals("text A", new String(java.nio.file.Files.readAllBytes(new File(dir, prefix + "A" + ext).toPath()), "UTF-8"));
		String idA = a.getString("templateID"), idB = b.getString("templateID");
		// Count after both uploads, used to check that Delete removes exactly one.
		int n = service(prefix + "Query").getJSONArray(listKey).size();
		// Uploading an existing name again keeps its templateID and replaces the text; the
		// accented and CJK characters check the UTF-8 round trip.
		assertEquals(idA, service(prefix + "Upload", "name", prefix + "A", "template", "text A2 \u00e9\u4e2d").getString("templateID"));
		assertEquals("text A2 \u00e9\u4e2d", service(prefix + "Download", "templateID", idA).getString("template"));
		assertEquals(1, code(service(prefix + "Exist", "name", prefix + "B")));
		assertEquals(0, code(service(prefix + "Exist", "name", "none")));
		assertEquals(1, code(service(prefix + "ExistByID", "templateID", idB)));
		assertEquals(0, code(service(prefix + "ExistByID", "templateID", "unknown")));
		assertEquals(0, code(service(prefix + "Download", "templateID", "unknown")));
		// Renaming to a name already taken, or renaming an unknown id, answers 0; a free name
		// answers 1.
		assertEquals(0, code(service(prefix + "Rename", "templateID", idA, "name", prefix + "B")));
		assertEquals(0, code(service(prefix + "Rename", "templateID", "unknown", "name", "free")));
		assertEquals(1, code(service(prefix + "Rename", "templateID", idA, "name", prefix + "C")));
		// ExistByID holds details under the list key with Array changed to Info, e.g.
		// reportTemplateArray becomes reportTemplateInfo.
		assertEquals(prefix + "C", service(prefix + "ExistByID", "templateID", idA).getJSONObject(listKey.replace("Array", "Info")).getString("name"));
		// Delete takes an array of ids and removes the stored file as well.
		assertEquals(1, code(service(prefix + "Delete", "templateIDArray", JSON.parseArray("[\"" + idA + "\"]"))));
		assertFalse(new File(dir, prefix + "A" + ext).exists());
		assertEquals(0, code(service(prefix + "ExistByID", "templateID", idA)));
		assertEquals(n - 1, service(prefix + "Query").getJSONArray(listKey).size());
	}

	@Test
	public void reportTemplatesAreKeptInTheReportFolderWithNotices() throws Exception {
		// Report templates go in the report folder with the .rpt extension.
		templates("reportTemplate", new File(TestServer.serverDir, "report"), ".rpt", "reportTemplateArray");
		// The uploads above published an Update notice that names reportTemplateA.
		JSONObject note = notice("notifymsg_reportTemplate");
		assertEquals("Update", note.getString("Command"));
		assertTrue(note.toJSONString().contains("reportTemplateA"));
		// the start-up scan records a file dropped into the folder, once
		int n = service("reportTemplateQuery").getJSONArray("reportTemplateArray").size();
		// A file written straight into the folder is unknown until the scan runs.
		TestServer.write(new File(TestServer.serverDir, "report/Dropped.rpt"), "dropped");
		ReportTemplateService.searchAndUpdteReportTemplate();
		// A second scan must not add the file again; the count check below allows exactly one new
		// entry.
		ReportTemplateService.searchAndUpdteReportTemplate();
		JSONObject d = service("reportTemplateExist", "name", "Dropped");
		assertEquals(1, code(d));
		assertEquals("dropped", service("reportTemplateDownload", "templateID",
				d.getJSONObject("reportTemplateInfo").getString("templateID")).getString("template"));
		assertEquals(n + 1, service("reportTemplateQuery").getJSONArray("reportTemplateArray").size());
	}

	@Test
	public void benchMarkTemplatesAreKeptInTheBenchmarkFolder() throws Exception {
		templates("benchMarkTemplate", new File(TestServer.serverDir, "benchmark"), ".bpt", "benchMarkTemplateArray");
	}

	/**
	 * The author name is the part of the email before the @.
	 */
	static JSONObject lock(int type, String email, long autoUnlock, boolean logoutUnlock) throws Exception {
		return service("GlobalLock", "lockType", type, "lockedAuthorName", email.split("@")[0],
				"lockedAuthorEmail", email, "autoUnlockTime", autoUnlock, "logoutUnlock", logoutUnlock);
	}

	static void online(boolean online) throws Exception {
		// Polls onlineusers every 100 ms, up to 50 times (about 5 s), until the holder's presence
		// matches online. It returns without failing if time runs out, so the lock checks that
		// follow report the outcome.
		for (int i = 0; i < 50 && service("onlineusers").toJSONString().contains("holder@t.example&&TBQ") != online; i++) {
			Thread.sleep(100);
		}
	}

	@Test
	public void globalLockIsTakenRefusedWhileHeldAndTakenOverAsAllowed() throws Exception {
		// Type 7 is held by one; a second taker gets 0 with the holder's email, while type 8 is
		// independent.
		assertEquals(1, code(lock(7, "one@t.example", 0, false)));
		JSONObject refused = lock(7, "two@t.example", 0, false);
		assertEquals(0, code(refused));
		assertEquals("one@t.example", refused.getString("lockedAuthorEmail"));
		assertEquals(1, code(lock(8, "two@t.example", 0, false)));
		assertEquals(1, code(service("GlobalUnlock", "lockType", 7)));
		assertEquals(1, code(lock(7, "two@t.example", 0, false)));

		// a holder that unlocks on logout keeps the lock only while its client is online
		login("holder@t.example");
		// Subscribing under this client id is what makes the holder show as online.
		Connection c = client("holder@t.example&&TBQ", new LinkedBlockingQueue<>());
		online(true);
		// With logoutUnlock true, others are refused only while the holder's client stays online.
		assertEquals(1, code(lock(9, "holder@t.example", 0, true)));
		assertEquals(0, code(lock(9, "one@t.example", 0, false)));
		// Closing the connection drops the holder from onlineusers, which frees type 9.
		c.close();
		online(false);
		assertEquals(1, code(lock(9, "one@t.example", 0, false)));

		// autoUnlockTime is in seconds
		assertEquals(1, code(lock(10, "one@t.example", 1, false)));
		assertEquals(0, code(lock(10, "two@t.example", 0, false)));
		// 1200 ms outlasts the 1 s autoUnlockTime, so type 10 is free again.
		Thread.sleep(1200);
		assertEquals(1, code(lock(10, "two@t.example", 0, false)));
		// A lock request missing fields, or an unlock without lockType, answers 3.
		assertEquals(3, code(service("GlobalLock", "lockType", 11, "lockedAuthorName", "x")));
		assertEquals(3, code(service("GlobalUnlock")));
	}
}
