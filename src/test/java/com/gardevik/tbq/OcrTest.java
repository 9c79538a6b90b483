/*
 * Runs the OCR flow end to end. A separate Java process is launched from stubs/ocr-server on a
 * free port, and the program is started in stand_alone mode pointed at it through ocrtesthost and
 * ocrUrl. The v1 test posts to /ocr and /tbq/ocr with a service field in the body; the v2 test
 * uses /ocr/v2/<action>/<md5> paths with the task as the JSON body. Both build a small PDF in
 * memory and upload it as multipart together with its md5. Each page is then polled with waitState
 * until it is done, and the downloaded text is compared with the words drawn on that page.
 */
package com.gardevik.tbq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** OCR v1 and v2 through the running program, against stubs/ocr-server (tesseract). */
public class OcrTest {
	/**
	 * The OCR server process, started in start and destroyed in stop; host is its base URL.
	 */
	static Process stub;
	static String host;

	@BeforeClass
	public static void start() throws Exception {
		// Binding port 0 lets the OS pick a free port; the socket is closed before launch so the
		// child process can bind that port itself.
		int p;
		try (ServerSocket s = new ServerSocket(0)) {
			p = s.getLocalPort();
		}
		File dir = Files.createTempDirectory("ocrstub").toFile();
		// Runs this JVM's own java binary with the .java file passed directly, so it runs from
		// source, with the port and temp folder as arguments; output and errors go to stub.log,
		// which the wait loop reads.
		stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ocr-server/OcrServer.java", "" + p, dir.getPath())
				.redirectErrorStream(true).redirectOutput(new File(dir, "stub.log")).start();
		host = "http://127.0.0.1:" + p;
		// Waits up to 60 seconds, checking every 200 ms, for the log to contain "listening"; the
		// assertion fails early if the process has already exited.
		for (long end = System.currentTimeMillis() + 60000; !new File(dir, "stub.log").exists()
				|| !new String(Files.readAllBytes(new File(dir, "stub.log").toPath())).contains("listening");) {
			assertTrue("OCR stand-in did not start", System.currentTimeMillis() < end && stub.isAlive());
			Thread.sleep(200);
		}
		// Both the test host and the /ocr URL point at the child process, so every OCR call from
		// the program reaches it.
		TestServer.start("stand_alone", "{\"hasbindaccount\":\"1\",\"account\":\"ocr@example.com\",\"ocrtesthost\":\""
				+ host + "\",\"ocrUrl\":\"" + host + "/ocr\"}");
	}

	@AfterClass
	public static void stop() {
		if (stub != null) {
			stub.destroy();
		}
	}

	@Test
	public void v1UploadQueryDownload() throws Exception {
		byte[] pdf = pdf("HELLO FIRST PAGE", "SECOND PAGE TEXT");
		String md5 = DigestUtils.md5Hex(pdf);
		// The md5 is of the exact PDF bytes; this fragment is shared by every v1 request below so
		// the server can match uploads, queries and downloads to one job.
		String job = "\"md5\":\"" + md5 + "\",\"languages\":\"English\",\"exports\":\"txt\"";
		// pageindexes asks for pages 1, 2 and 7 of a two-page PDF; page 7 is kept to check the
		// failure path at the end.
		assertEquals(1, upload("/ocr", "{\"service\":\"upload\",\"FileName\":\"a.pdf\",\"pageindexes\":\"1;2;7\"," + job + "}", pdf));
		// hasupload answers 1 for a subset of the uploaded pages, here sent through the /tbq/ocr
		// path rather than /ocr.
		assertEquals(1, json("/tbq/ocr", "{\"service\":\"hasupload\",\"FileName\":\"a.pdf\",\"pageindexes\":\"1;2\"," + job + "}").getIntValue("statuscode"));
		String[] expected = { "HELLO FIRST PAGE", "SECOND PAGE TEXT" };
		for (int page = 1; page <= 2; page++) {
			String q = "{\"service\":\"query\",\"pageindex\":" + page + "," + job + "}";
			waitState("/ocr", q, 2);
			TestServer.Response r = TestServer.post("/tbq/ocr", "application/json",
					("{\"service\":\"download\",\"pageindex\":" + page + "," + job + "}").getBytes(StandardCharsets.UTF_8));
			assertEquals(200, r.code);
			assertEquals(expected[page - 1], r.text().trim());
		}
		// mistakes: a page the PDF does not have fails (state 3), bytes that do not match the md5
		waitState("/ocr", "{\"service\":\"query\",\"pageindex\":7," + job + "}", 3);
		assertEquals(404, TestServer.post("/ocr", "application/json",
				("{\"service\":\"download\",\"pageindex\":7," + job + "}").getBytes(StandardCharsets.UTF_8)).code);
		// The md5 given does not match the bytes sent, so the upload answers statuscode 0.
		assertEquals(0, upload("/ocr", "{\"service\":\"upload\",\"FileName\":\"b.pdf\",\"pageindexes\":\"1\",\"md5\":\""
				+ "0123456789abcdef0123456789abcdef" + "\",\"languages\":\"English\",\"exports\":\"txt\"}", pdf));
	}

	@Test
	public void v2UploadOcrQueryDownload() throws Exception {
		byte[] pdf = pdf("THIRD SHEET WORDS", "FOURTH SHEET LINES");
		String md5 = DigestUtils.md5Hex(pdf);
		String task = "{\"md5\":\"" + md5 + "\",\"filename\":\"c.pdf\",\"company\":\"c1\",\"user\":\"u1\",\"pageIndexes\":[1,2],"
				+ "\"languages\":\"English\",\"version\":\"v2\",\"exportFormat\":\"txt\"";
		// Before any upload, hasupload reports 0 for this md5.
		assertEquals(0, json("/ocr/v2/hasupload/" + md5, task + "}").getIntValue("statuscode"));
		assertEquals(1, upload("/tbq/ocr/v2/upload/" + md5, task + "}", pdf));
		// The program's upload may answer before the file reaches the OCR server, so this polls
		// hasupload every 300 ms for up to 30 seconds until it turns 1.
		for (long end = System.currentTimeMillis() + 30000; json("/ocr/v2/hasupload/" + md5, task + "}").getIntValue("statuscode") != 1;) {
			assertTrue("upload did not reach the OCR server", System.currentTimeMillis() < end);
			Thread.sleep(300);
		}
		assertEquals(1, json("/ocr/v2/ocr/" + md5, task + "}").getIntValue("statuscode"));
		// the program's estimate counts the OCR server's own once: not above it, as nothing is uploading now
		HttpURLConnection c = (HttpURLConnection) new URL(host + "/ocrservice/api/v3/remaintime/" + md5).openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty("Authorization", "Bearer stand-in-token");
		long own = JSON.parseObject(TestServer.read(c).text()).getLongValue("remaintime");
		long told = json("/ocr/v2/remaintime/" + md5, task + "}").getLongValue("remaintime");
		// The program's figure must lie between 0 and the server's own; if the server said 40, any
		// value from 0 to 40 passes.
		assertTrue(told + " > " + own, told >= 0 && told <= own);
		String[] expected = { "THIRD SHEET WORDS", "FOURTH SHEET LINES" };
		for (int page = 1; page <= 2; page++) {
			String one = task + ",\"pageIndex\":" + page + "}";
			// In v2 one page is addressed by adding pageIndex to the task object; queries here go
			// through the /tbq prefix while downloads use /ocr.
			waitState("/tbq/ocr/v2/query/" + md5, one, 2);
			TestServer.Response r = TestServer.post("/ocr/v2/download/" + md5, "application/json", one.getBytes(StandardCharsets.UTF_8));
			assertEquals(200, r.code);
			// The v2 download is a zip whose first entry is named
			// md5_page_language_version_custom.txt, for page 1 "<md5>_1_English_v2_custom.txt".
			try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(r.body))) {
				ZipEntry e = zip.getNextEntry();
				assertEquals(md5 + "_" + page + "_English_v2_custom.txt", e.getName());
				assertEquals(expected[page - 1], new String(zip.readAllBytes(), StandardCharsets.UTF_8).trim());
			}
		}
		// a company that leads out of the OCR folder is refused
		assertEquals(400, TestServer.post("/ocr/v2/download/" + md5, "application/json",
				(task.replace("\"c1\"", "\"..\"") + ",\"pageIndex\":1}").getBytes(StandardCharsets.UTF_8)).code);
		// With every page done, the remaining time reported is 0.
		assertEquals(0L, json("/ocr/v2/remaintime/" + md5, task + "}").getLongValue("remaintime"));
		assertEquals(1, json("/ocr/v2/cancel/" + md5, task + "}").getIntValue("statuscode"));
		// mistakes: an unknown page, an unknown md5
		assertEquals(404, TestServer.post("/ocr/v2/download/" + md5, "application/json",
				(task + ",\"pageIndex\":7}").getBytes(StandardCharsets.UTF_8)).code);
		String other = "0123456789abcdef0123456789abcdef";
		// An md5 that was never uploaded gets HTTP 200 with statuscode 0 for a query.
		assertEquals(0, json("/ocr/v2/query/" + other, task.replace(md5, other) + ",\"pageIndex\":1}").getIntValue("statuscode"));
		// each call to the OCR server releases its connection: open files do not grow with the calls
		int fds = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) {
			json("/ocr/v2/query/" + other, task.replace(md5, other) + ",\"pageIndex\":1}");
		}
		int now = new File("/proc/self/fd").list().length;
		assertTrue(fds + " -> " + now, now < fds + 10);
	}

	/** Polls a query until the page reaches state want (2 done, 3 failed), seeing only 0 and 1 on the way. */
	private static void waitState(String path, String query, int want) throws Exception {
		// Gives up after 60 seconds; the state check runs before the timeout check, so a last poll
		// that reaches want still passes.
		for (long end = System.currentTimeMillis() + 60000;;) {
			JSONObject r = json(path, query);
			assertEquals(r.toJSONString(), 1, r.getIntValue("statuscode"));
			int state = r.getIntValue("ocrstate");
			assertTrue("state " + state, state == 0 || state == 1 || state == want);
			if (state == want) {
				return;
			}
			assertTrue("OCR did not finish", System.currentTimeMillis() < end);
			Thread.sleep(300);
		}
	}

	/**
	 * Fails with the answer body as the message unless HTTP 200, then parses the body as JSON.
	 */
	private static JSONObject json(String path, String body) throws Exception {
		TestServer.Response r = TestServer.post(path, "application/json", body.getBytes(StandardCharsets.UTF_8));
		assertEquals(r.text(), 200, r.code);
		return JSON.parseObject(r.text());
	}

	/** Posts jsonPart + dataPart as multipart/form-data and returns the answer's statuscode. */
	private static int upload(String path, String jsonPart, byte[] data) throws Exception {
		// A fixed boundary; the parts are jsonPart and dataPart, and the closing delimiter adds a
		// trailing "--".
		String b = "----ocrtest";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"jsonPart\"\r\nContent-Type: application/json\r\n\r\n"
				+ jsonPart + "\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"dataPart\"; filename=\"f.pdf\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(data);
		body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
		TestServer.Response r = TestServer.post(path, "multipart/form-data; boundary=" + b, body.toByteArray());
		assertEquals(r.text(), 200, r.code);
		return JSON.parseObject(r.text()).getIntValue("statuscode");
	}

	/** A PDF with one line of large Helvetica text per page. */
	static byte[] pdf(String... pages) {
		// Object numbering: 1 is the catalog, 2 the page tree, page i is 3+2i with its content
		// stream at 4+2i, and the font comes last at 3+2n; for two pages that gives pages 3 and 5,
		// streams 4 and 6, font 7.
		int n = pages.length;
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < n; i++) {
			kids.append(3 + 2 * i).append(" 0 R ");
		}
		java.util.List<String> objs = new java.util.ArrayList<>();
		objs.add("<</Type/Catalog/Pages 2 0 R>>");
		objs.add("<</Type/Pages/Kids[" + kids + "]/Count " + n + ">>");
		for (String t : pages) {
			// One text line in font F1 at 40 points, placed at 60,600 on a 612 by 792 page.
			String s = "BT /F1 40 Tf 60 600 Td (" + t + ") Tj ET";
			objs.add("<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]/Resources<</Font<</F1 " + (3 + 2 * n)
					+ " 0 R>>>>/Contents " + (objs.size() + 2) + " 0 R>>");
			objs.add("<</Length " + s.length() + ">>\nstream\n" + s + "\nendstream");
		}
		objs.add("<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>");
		StringBuilder out = new StringBuilder("%PDF-1.4\n");
		// Entry 0 is the free head of the xref table; each later entry takes the offset of its
		// object from out.length() before the object is appended, which equals the byte offset
		// because the output is ISO-8859-1, one byte per char.
		StringBuilder xref = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objs.size(); i++) {
			xref.append(String.format("%010d 00000 n \n", out.length()));
			out.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
		}
		// startxref must point at the xref keyword, so its offset is taken before the table is
		// appended.
		int at = out.length();
		out.append(xref).append("trailer\n<</Size ").append(objs.size() + 1).append("/Root 1 0 R>>\nstartxref\n").append(at).append("\n%%EOF\n");
		return out.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
