/*
 * Runs end-to-end checks on login, version checks, the hardware-lock login and client presence
 * against one stand-alone server started with MustSameVer "0". login and code send a request and
 * return only its statuscode, while with() appends extra key-value pairs. A request carrying the
 * CLIENT fields is a client login; one without them is a server-authentication login. The presence
 * check subscribes a JMS client to the broker port from the login reply, then waits for
 * onlineusers to list or drop it. It does this once with a disconnect and once with a logout.
 */
package com.gardevik.tbq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/** Log in, presence and change notices (J1, J12) on a stand-alone server. */
public class LoginTest {
	/**
	 * The productType, API version and build fields that mark a request as a client login.
	 */
	static final Object[] CLIENT = { "productType", "TBQ", "serverApiVersion", "27.0.0", "Version", "7.0.0.100" };

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start("stand_alone", "{\"hasbindaccount\":\"1\",\"MustSameVer\":\"0\"}");
	}

	static Object[] with(Object[] a, Object... b) {
		// Returns a new array with b after a; neither input is changed.
		Object[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/** login with Email, Password, FingerPrint, ServiceVersion and the given extra fields. */
	static int login(String email, Object... more) throws Exception {
		return TestServer.service("login", with(new Object[] { "Email", email, "Password", "pw", "FingerPrint", "fp",
				"ServiceVersion", "7.0.0" }, more)).getIntValue("statuscode");
	}

	static int code(String service, Object... keysAndValues) throws Exception {
		return TestServer.service(service, keysAndValues).getIntValue("statuscode");
	}

	static boolean online(String clientId) throws Exception {
		// A substring test on the OnlineUsers JSON, so an id that contains clientId would also
		// match.
		return TestServer.service("onlineusers").getJSONArray("OnlineUsers").toJSONString().contains(clientId);
	}

	static void await(String what, Callable<Boolean> done) throws Exception {
		// Checks done every 100 ms and fails with what after 10 s.
		for (long end = System.currentTimeMillis() + 10000; !done.call();) {
			assertTrue(what, System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	@Test
	public void localClientLoginCreatesTheUserAndServerLoginIsRefusedByTheLicenceService() throws Exception {
		JSONObject r = TestServer.service("login", with(CLIENT, "Email", "anna@example.com", "Password", "pw",
				"FingerPrint", "fp", "ServiceVersion", "7.0.0"));
		assertEquals(1, r.getIntValue("statuscode"));
		// The new user's name is the email's local part, and the reply says the server is local.
		assertEquals("anna", r.getString("Name"));
		assertEquals(1, r.getIntValue("RoleID"));
		assertEquals("Administrator", r.getJSONObject("Role").getString("Description"));
		assertNotNull(r.getString("BrokerPort"));
		assertTrue(r.getBoolean("localserver"));
		// An empty email answers 3.
		assertEquals(3, login("", CLIENT));
		// server authentication (no productType) goes to the licence service, whose stand-in refuses
		assertEquals(236, login("anna@example.com"));
	}

	@Test
	public void versionChecksAnswer216ForOlderAnd217ForNewerClients() throws Exception {
		// ServiceVersion is compared with the server's 7.0.0: 7.0.1 gives 217 and 6.9.0 gives 216.
		// The API version 28.0.0 and 26.0.0 are judged the same way against 27.0.0.
		assertEquals(217, login("anna@example.com", "ServiceVersion", "7.0.1"));
		assertEquals(216, login("anna@example.com", "ServiceVersion", "6.9.0"));
		assertEquals(217, login("anna@example.com", "productType", "TBQ", "serverApiVersion", "28.0.0", "Version", "7.0.0.100"));
		assertEquals(216, login("anna@example.com", "productType", "TBQ", "serverApiVersion", "26.0.0", "Version", "7.0.0.100"));
		// MustSameVer "0": the client's build must be the server's (version.ini buildversion=100)
		assertEquals(216, login("anna@example.com", "productType", "TBQ", "serverApiVersion", "27.0.0", "Version", "7.0.0.99"));
	}

	@Test
	public void loginFromAnotherAddressGets240() throws Exception {
		// a caller at 127.0.0.2, still on this machine's loopback, is not the "127.0.0.1" the code takes as local;
		// the client's own isLocalRequest is overwritten from the caller's address
		byte[] body = ("{\"service\":\"login\",\"Email\":\"eve@example.com\",\"Password\":\"pw\","
				+ "\"FingerPrint\":\"fp\",\"ServiceVersion\":\"7.0.0\",\"productType\":\"TBQ\",\"serverApiVersion\":"
				+ "\"27.0.0\",\"Version\":\"7.0.0.100\",\"isLocalRequest\":true}").getBytes(StandardCharsets.UTF_8);
		try (Socket socket = new Socket()) {
			socket.bind(new InetSocketAddress("127.0.0.2", 0));
			socket.connect(new InetSocketAddress("127.0.0.1", TestServer.port));
			OutputStream out = socket.getOutputStream();
			// Connection: close lets the reply be read until the socket ends; the reply text
			// includes the status line and headers.
			out.write(("POST /service HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Type: application/json\r\nContent-Length: "
					+ body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			out.write(body);
			out.flush();
			String answer = new String(IOUtils.toByteArray(socket.getInputStream()), StandardCharsets.UTF_8);
			assertTrue(answer, answer.contains("\"statuscode\":240"));
		}
	}

	@Test
	public void hardwareLockLoginChecksUserAndPasswordSetByModifyPass() throws Exception {
		assertEquals(1, login("bert@example.com", CLIENT));
		// Unknown user answers 2; after modifyPass, a wrong password answers 4.
		assertEquals(2, code("hardwareLockLogin", with(CLIENT, "Email", "nobody@example.com", "Password", "x")));
		assertEquals(1, code("modifyPass", "Email", "bert@example.com", "Password", "s3cret"));
		assertEquals(4, code("hardwareLockLogin", with(CLIENT, "Email", "bert@example.com", "Password", "wrong")));
		assertEquals(1, code("updateuserproductversion", "Email", "bert@example.com", "UserProductVersion", 7));
		// A blank email answers 3.
		assertEquals(3, code("updateuserproductversion", "Email", " ", "UserProductVersion", 8));
		JSONObject ok = TestServer.service("hardwareLockLogin", with(CLIENT, "Email", "bert@example.com", "Password", "s3cret"));
		assertEquals(1, ok.getIntValue("statuscode"));
		assertEquals("bert@example.com", ok.getString("Email"));
		// The version saved by updateuserproductversion comes back in the hardware-lock login
		// reply.
		assertEquals(7, ok.getIntValue("UserProductVersion"));
		assertEquals("Administrator", ok.getJSONObject("Role").getString("Description"));
	}

	@Test
	public void subscribedClientIsOnlineReceivesNoticesAndIsDroppedOnDisconnectOrLogout() throws Exception {
		String email = "carl@example.com", clientId = email + "&&TBQ";
		String brokerPort = TestServer.service("login", with(CLIENT, "Email", email, "Password", "pw",
				"FingerPrint", "fp", "ServiceVersion", "7.0.0")).getString("BrokerPort");
		// Before any broker client connects, keepactive answers 2; an empty email answers 3.
		assertEquals(2, code("keepactive", "Email", email));
		assertEquals(3, code("keepactive", "Email", ""));
		// First round drops the client by closing its connection, second by logout.
		for (boolean byLogout : new boolean[] { false, true }) {
			Connection c = new ActiveMQConnectionFactory("tcp://127.0.0.1:" + brokerPort).createConnection();
			// The id must equal clientId, since online() and logout look for it.
			c.setClientID(clientId);
			c.start();
			Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageConsumer consumer = s.createConsumer(s.createTopic("com.gardevik.tbq"));
			// Presence shows up only after the server sees the connection, hence the wait.
			await("client registered", () -> online(clientId));
			assertEquals(1, code("keepactive", "Email", email));
			if (byLogout) {
				assertEquals(1, code("logout", "ClientID", clientId));
				// logout removes the client from onlineusers at once, with no wait.
				assertFalse(online(clientId));
				c.close();
				continue;
			}
			// Only the first round creates this project, so its fixed GUID is not reused.
			assertEquals(1, code("newproject", "ProjectGUID", "{login-notice}", "Name", "Notice", "CreatorName", "carl",
					"CreatorEmail", email, "Email", email, "Type", "TBQ", "License", "1", "ClientID", clientId));
			// Waits up to 10 s; null means no notice arrived.
			TextMessage m = (TextMessage) consumer.receive(10000);
			assertNotNull("no notice", m);
			JSONObject notice = JSON.parseObject(m.getText());
			assertEquals("notifymsg_projectlist", notice.getString("notifymsg_type"));
			assertEquals("New", notice.getString("Command"));
			assertEquals(clientId, notice.getString("notifymsg_from"));
			assertEquals("{login-notice}", notice.getJSONObject("notifymsg_content").getString("ProjectGUID"));
			c.close();
			// After the close the server drops the client, and keepactive answers 2 again.
			await("client dropped", () -> !online(clientId));
			assertEquals(2, code("keepactive", "Email", email));
		}
	}
}
