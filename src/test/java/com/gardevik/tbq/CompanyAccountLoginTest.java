package com.gardevik.tbq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.sqlite.domain.User;
import com.gardevik.tbq.sqlite.services.UserService;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** Login in company-account mode, where accounts are checked by the licence service (its stand-in refuses). */
public class CompanyAccountLoginTest {
	static final String CONFIG = "{\"hasbindaccount\":\"%s\",\"account\":\"Boss@example.com\",\"password\":\"pw\",\"admin\":\"boss@example.com\"}";

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start(null, String.format(CONFIG, "1"));
	}

	static JSONObject login(String email, Object... more) throws Exception {
		Object[] base = { "Email", email, "Password", "pw", "FingerPrint", "fp", "ServiceVersion", "7.0.0" };
		Object[] all = java.util.Arrays.copyOf(base, base.length + more.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		return TestServer.service("login", all);
	}

	@Test
	public void serverAuthIsRefusedByTheLicenceServiceAndClientAuthAnswersTheUser() throws Exception {
		// nothing is created here: an account the server does not hold is not in the company
		assertEquals(208, (int) login("nobody@example.com").getInteger("statuscode"));
		// company accounts come from the licence service, which knows none here: put one in the database
		User user = new User();
		user.setName("dora");
		user.setEmail("dora@example.com");
		new UserService().appendLocalUser(user);
		assertEquals(236, (int) login("dora@example.com").getInteger("statuscode"));
		JSONObject client = login("dora@example.com", "productType", "TBQ", "serverApiVersion", "27.0.0", "Version", "7.0.0.100");
		assertEquals(1, (int) client.getInteger("statuscode"));
		assertEquals("boss@example.com", client.getString("companyAccount"));
		assertFalse(client.getBoolean("localserver"));
	}

	@Test
	public void folderWithoutBoundAccountMayNotStart() throws Exception {
		File conf = new File(TestServer.serverDir, "serverconfig.json");
		byte[] kept = Files.readAllBytes(conf.toPath());
		try {
			TestServer.write(conf, "{\"StartParameters\":" + String.format(CONFIG, "0") + "}");
			assertFalse(TBQWebApp.mayStart());
		} finally {
			Files.write(conf.toPath(), kept);
			assertTrue(TBQWebApp.mayStart());
		}
	}
}
