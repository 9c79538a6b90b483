/*
 * Runs end-to-end checks against one stand-alone server for project check-out and check-in, log
 * versions and the log lock, ID range allocation, and file transfer. Requests go through
 * TestServer, either as JSON commands or as multipart uploads built by hand. The start step logs
 * in users A and B and then subscribes a listener client to the notice topic, which fills notices.
 * notice drains that queue until a notice matches both a type and a piece of text. Each test
 * creates its own project with newProject, so tests do not share check-out or log state.
 */
package com.gardevik.tbq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.BeforeClass;
import org.junit.Test;

public class CheckInOutTest {
	/**
	 * Client ids have the form email&&TBQ and are sent as ClientID.
	 */
	static final String A = "a@x.com", B = "b@x.com", CA = "a@x.com&&TBQ", CB = "b@x.com&&TBQ";
	static final BlockingQueue<JSONObject> notices = new LinkedBlockingQueue<>();

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start("stand_alone", "{\"hasbindaccount\":\"1\"}");
		String port = null;
		for (String email : new String[] { A, B }) {
			JSONObject r = TestServer.service("login", "Email", email, "Password", "p", "FingerPrint", "f",
					"ServiceVersion", "7.0.0", "productType", "TBQ", "serverApiVersion", "27.0.0", "Version", "100");
			// The loop keeps the BrokerPort from the last login reply.
			port = r.getString("BrokerPort");
		}
		Connection c = new ActiveMQConnectionFactory("tcp://127.0.0.1:" + port).createConnection();
		c.setClientID("test&&TBQ");
		Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
		s.createConsumer(s.createTopic("com.gardevik.tbq"))
				.setMessageListener(m -> notices.add(JSON.parseObject(text(m))));
		c.start();
	}

	static String text(javax.jms.Message m) {
		try {
			return ((TextMessage) m).getText();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String newProject() throws Exception {
		// A random GUID in braces, also used as the project name.
		String guid = "{" + UUID.randomUUID() + "}";
		assertEquals(1, (int) TestServer.service("newproject", "ProjectGUID", guid, "Name", guid, "CreatorName", "a",
				"CreatorEmail", A, "Email", A, "Type", "0", "License", "L", "ClientID", CA).getInteger("statuscode"));
		return guid;
	}

	static JSONObject notice(String type, String content) throws Exception {
		for (JSONObject n; (n = notices.poll(10, TimeUnit.SECONDS)) != null;) {
			// A notice matches when its type equals type and its JSON text contains content
			// anywhere, such as the project GUID or an amount; any other notice is dropped.
			if (type.equals(n.getString("notifymsg_type")) && n.toJSONString().contains(content)) {
				return n;
			}
		}
		throw new AssertionError("no notice " + type);
	}

	static JSONObject checkout(String guid, String email, String client, String ids) throws Exception {
		// IDs is a semicolon-separated list such as "1;2;3".
		return TestServer.service("checkout", "Email", email, "ProjectGUID", guid, "ModuleType", 1, "IDs", ids,
				"NotifyOther", true, "ClientID", client);
	}

	static int code(JSONObject r) {
		return r.getIntValue("statuscode");
	}

	/** POSTs jsonPart and dataPart as multipart/form-data, written by hand. */
	static JSONObject upload(JSONObject json, byte[] data) throws Exception {
		// System.nanoTime() gives each upload its own multipart boundary.
		String b = "tbqBoundary" + System.nanoTime();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The JSON goes in the jsonPart field and the bytes in dataPart, with CRLF line ends as
		// multipart/form-data requires.
		out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"jsonPart\"\r\n\r\n" + json.toJSONString()
				+ "\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"dataPart\"; filename=\"data\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(data);
		// A closing boundary ends with "--".
		out.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
		TestServer.Response r = TestServer.post("/service", "multipart/form-data; boundary=" + b, out.toByteArray());
		// The HTTP status is checked before the body is parsed as JSON.
		assertEquals(r.text(), 200, r.code);
		return JSON.parseObject(r.text());
	}

	static TestServer.Response download(Object... keysAndValues) throws Exception {
		// An ordered JSONObject keeps keys in insertion order, so "service" comes first. The raw
		// response is returned because a download body is file bytes, not JSON.
		JSONObject request = new JSONObject(true);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			request.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return TestServer.post("/service", "application/json", request.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	static JSONObject json(Object... keysAndValues) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return o;
	}

	static byte[] bytes(int n) {
		byte[] b = new byte[n];
		// Seeding with n makes the bytes repeatable: every bytes(10) call returns the same ten
		// bytes.
		new Random(n).nextBytes(b);
		return b;
	}

	@Test
	public void checkOutHeldItemAnswers320WithHolderAndCheckInFreesIt() throws Exception {
		String p = newProject();
		assertEquals(1, code(checkout(p, A, CA, "1;2;3")));
		notice("notifymsg_checkout", p);
		// Item 2 is held by A, so B gets 320, and CheckoutInfo names A's ClientID.
		JSONObject held = checkout(p, B, CB, "2");
		assertEquals(320, code(held));
		assertTrue(held.getJSONArray("CheckoutInfo").toJSONString().contains("\"ClientID\":\"" + CA + "\""));
		assertEquals(1, code(TestServer.service("checkin", "Email", A, "ProjectGUID", p, "ModuleType", 1, "IDs", "2",
				"ClientID", CA)));
		notice("notifymsg_checkout", p);
		assertEquals(1, code(checkout(p, B, CB, "2")));
		// checkinallbyproject frees A's remaining items 1 and 3.
		assertEquals(1, code(TestServer.service("checkinallbyproject", "Email", A, "ProjectGUID", p, "ModuleType", 1,
				"ClientID", CA)));
		assertEquals(1, code(checkout(p, B, CB, "1")));
		assertEquals(1, code(TestServer.service("checkinall", "Email", B, "ProjectGUID", p, "ClientID", CB)));
		assertEquals(1, code(checkout(p, A, CA, "1;2")));
		// the copy carries every item over as checked in
		String copy = newProject();
		// p now has items 1 and 2 held by A, yet the copy reports all three items with State 0.
		assertEquals(1, code(TestServer.service("copycheckstate", "oldProjectGuid", p, "newProjectGuid", copy)));
		// An empty IDs list takes nothing and returns the current CheckoutInfo.
		JSONObject copied = checkout(copy, B, CB, "");
		assertEquals(3, copied.getJSONArray("CheckoutInfo").size());
		assertTrue(copied.getJSONArray("CheckoutInfo").stream().allMatch(i -> ((JSONObject) i).getIntValue("State") == 0));
		assertEquals(1, code(checkout(copy, B, CB, "1;2;3")));
		// NotifyOther may be left out
		assertEquals(1, code(TestServer.service("checkout", "Email", B, "ProjectGUID", copy, "ModuleType", 1, "IDs", "",
				"ClientID", CB)));
		// checkinall frees the client's items in the named project only
		assertEquals(1, code(TestServer.service("checkinall", "Email", B, "ProjectGUID", p, "ClientID", CB)));
		// B's items in the copy are still held after checkinall on p, so A gets 320 there.
		assertEquals(320, code(checkout(copy, A, CA, "1")));
	}

	@Test
	public void logVersionComesFromDatabaseAndLogFilesAndGuardsTheMergeLock() throws Exception {
		String p = newProject();
		JSONObject v = TestServer.service("getlogversion", "Email", A, "ProjectGUID", p);
		// A project with no logs reports LogVersion -1.
		assertEquals(-1, (int) v.getInteger("LogVersion"));
		// Log files are named GUID_N.TBQ, where N is the log version.
		assertEquals(1, code(upload(json("service", "upload", "FileName", p + "_0.TBQ"), bytes(10))));
		// The merge is sent with LogVersion -1, and its notice carries the Amount string.
		assertEquals(1, code(TestServer.service("sendservertomerge", "Email", A, "ProjectGUID", p, "LogVersion", -1,
				"LogFilename", p + "_0.TBQ", "Amount", "12.00")));
		assertTrue(notice("notifymsg_projectlist", "12.00").toJSONString().contains(p));
		assertEquals(0, (int) TestServer.service("getlogversion", "Email", A, "ProjectGUID", p).getInteger("LogVersion"));
		assertEquals(1, code(upload(json("service", "upload", "FileName", p + "_1.TBQ"), bytes(10))));
		// Uploading _1.TBQ alone raises the reported version to 1, without any merge.
		assertEquals(1, (int) TestServer.service("getlogversion", "Email", A, "ProjectGUID", p).getInteger("LogVersion"));
		// Traced Lock answers: version 0 gives 0. With version 1, A gets 1, then B gets 2 while A
		// holds it. A's release gives 1, after which B gets 1 both to take and to release.
		assertEquals(0, lock(p, CA, 0, false));
		assertEquals(1, lock(p, CA, 1, false));
		assertEquals(2, lock(p, CB, 1, false));
		assertEquals(1, lock(p, CA, 1, true));
		assertEquals(1, lock(p, CB, 1, false));
		assertEquals(1, lock(p, CB, 1, true));
		// an unknown project is refused
		TestServer.Response refused = download("service", "getlogversion", "Email", A, "ProjectGUID", "{none}");
		// An unknown project gives HTTP 400 rather than a JSON status of 0.
		assertEquals(400, refused.code);
		// the answer carries a status code and a plain error, not the exception
		assertEquals("server error", JSON.parseObject(refused.text()).getString("error"));
	}

	static int lock(String p, String client, int version, boolean release) throws Exception {
		return TestServer.service("loglock", "ClientID", client, "ProjectGUID", p, "LogVersion", version,
				"ReleaseLock", release).getIntValue("Lock");
	}

	@Test
	public void idRangesAreHandedOutPerClientWithoutOverlap() throws Exception {
		String p = newProject();
		// Ranges are 50000 IDs wide. A gets 1-50000 and B gets 50001-100000; asking again returns
		// a client's current range, and NewRange gives A the next block.
		assertRange(1, 50000, range(p, A, CA, false, null));
		assertRange(50001, 100000, range(p, B, CB, false, null));
		assertRange(1, 50000, range(p, A, CA, false, null));
		assertRange(100001, 150000, range(p, A, CA, true, null));
		// without NewRange the client keeps its range
		assertRange(100001, 150000, TestServer.service("allocateidrange", "Email", A, "ProjectGUID", p, "ClientID", CA));
		// Type "1" for a new client starts at 50000001 with a width of 25000.
		assertRange(50000001, 50025000, range(p, B, "c&&TBQ", false, "1"));
	}

	@Test
	public void idRangesAskedTogetherDoNotOverlap() throws Exception {
		String p = newProject();
		// Eight clients ask at the same moment on eight threads; a repeated MinID would mean two
		// clients share a range.
		ExecutorService pool = Executors.newFixedThreadPool(8);
		List<Future<JSONObject>> asked = new ArrayList<>();
		for (int i = 0; i < 8; i++) {
			String client = "t" + i + "&&TBQ";
			asked.add(pool.submit(() -> range(p, A, client, false, null)));
		}
		Set<Integer> mins = new HashSet<>();
		for (Future<JSONObject> f : asked) {
			assertTrue("overlapping ranges", mins.add(f.get().getIntValue("MinID")));
		}
		// Runs only after every future has been read.
		pool.shutdown();
	}

	static JSONObject range(String p, String email, String client, boolean newRange, String type) throws Exception {
		// Type may be null, and NewRange is always sent.
		return TestServer.service("allocateidrange", "Email", email, "ProjectGUID", p, "ClientID", client,
				"NewRange", newRange, "Type", type);
	}

	static void assertRange(int min, int max, JSONObject r) {
		assertEquals(1, code(r));
		assertEquals(min, r.getIntValue("MinID"));
		assertEquals(max, r.getIntValue("MaxID"));
	}

	@Test
	public void projectFileUploadedByPartsDownloadsTheSameBytes() throws Exception {
		String p = newProject();
		// 1.5 MiB of data, sent with its MD5 hex so the server can check it.
		byte[] data = bytes(1536 * 1024);
		JSONObject up = json("service", "upload", "FileName", p + ".TBQ", "md5", DigestUtils.md5Hex(data), "Email", A,
				"ProjectGUID", p, "Amount", "99.50");
		assertEquals(1, code(upload(up, data)));
		assertTrue(notice("notifymsg_projectlist", "99.50").toJSONString().contains(p));
		assertArrayEquals(data, download("service", "download", "FileName", p + ".TBQ").body);
		// hasupload answers 1 only when the file exists and the MD5 matches.
		assertEquals(1, code(TestServer.service("hasupload", "FileName", p + ".TBQ", "md5", DigestUtils.md5Hex(data))));
		assertEquals(0, code(TestServer.service("hasupload", "FileName", p + ".TBQ", "md5", "0")));
		assertEquals(0, code(TestServer.service("hasupload", "FileName", "{none}.TBQ")));
		// a wrong md5 leaves the stored file as it was
		up.put("md5", "0");
		// A wrong MD5 is refused with 0, and the stored bytes stay as they were.
		assertEquals(0, code(upload(up, bytes(20))));
		assertArrayEquals(data, download("service", "download", "FileName", p + ".TBQ").body);
		// without md5 a new upload replaces the stored file
		byte[] small = bytes(40);
		// Without md5 the upload is accepted and replaces the stored file.
		assertEquals(1, code(upload(json("service", "upload", "FileName", p + ".TBQ"), small)));
		assertArrayEquals(small, download("service", "download", "FileName", p + ".TBQ").body);
		// A missing file gives HTTP 404.
		assertEquals(404, download("service", "download", "FileName", "{none}.TBQ").code);
		// report files live in their own folder
		byte[] report = bytes(300);
		// folder "reportfiles" stores the file under that directory; downloadreportfile reads it
		// from there.
		assertEquals(1, code(upload(json("service", "upload", "FileName", p + ".rpt", "folder", "reportfiles"), report)));
		assertArrayEquals(report, download("service", "downloadreportfile", "FileName", p + ".rpt").body);
		assertTrue(new File(TestServer.serverDir, "reportfiles/" + p + ".rpt").isFile());
	}

	@Test
	public void checkInLogIsStoredAppendedCopiedAndDownloaded() throws Exception {
		String p = newProject();
		// 1200 KiB check-in log, stored under checkInLog as GUID.log.
		byte[] log = bytes(1200 * 1024);
		assertEquals(1, code(upload(json("service", "upload", "FileType", "checkInLog", "ProjectGUID", p), log)));
		assertArrayEquals(log, download("service", "download", "FileType", "checkInLog", "ProjectGUID", p).body);
		// updateCheckInLog appends the message plus a line separator, which is why the length
		// check below adds both.
		assertEquals(1, code(TestServer.service("updateCheckInLog", "ProjectGUID", p, "CheckInMessage", "done")));
		String copy = "{" + UUID.randomUUID() + "}";
		assertEquals(1, code(TestServer.service("copyAndRenameCheckInLog", "ProjectGUID", p, "TargetGUID", copy)));
		byte[] copied = download("service", "download", "FileType", "checkInLog", "ProjectGUID", copy).body;
		// The copy is byte for byte the source log as it sits on disk after the append.
		assertArrayEquals(Files.readAllBytes(new File(TestServer.serverDir, "checkInLog/" + p + ".log").toPath()), copied);
		assertEquals(log.length + "done".length() + System.lineSeparator().length(), copied.length);
		// An unknown project's log gives HTTP 404.
		assertEquals(404, download("service", "download", "FileType", "checkInLog", "ProjectGUID", "{none}").code);
	}
}
