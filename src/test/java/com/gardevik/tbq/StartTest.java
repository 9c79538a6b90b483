/*
 * Starts the program in stand_alone mode on a new folder and checks that the SQLite database file
 * is created and upgraded to version 2.0.9, that running the upgrade again keeps that version, and
 * that service commands answer.
 */
package com.gardevik.tbq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.sqlite.services.DBInfoService;
import com.gardevik.tbq.sqlite.util.TBQSqliteUpgrade;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start("stand_alone", "{\"hasbindaccount\":\"1\"}");
	}

	@Test
	public void newFolderGetsTheDatabaseUpgradedToItsLastVersion() throws Exception {
		assertTrue(new File(TestServer.serverDir, "TBQServerDB.db").isFile());
		assertEquals("2.0.9", new DBInfoService().get().getVersion());
		// Running the update on a database already at its last version must leave the version
		// unchanged.
		TBQSqliteUpgrade.update();
		assertEquals("2.0.9", new DBInfoService().get().getVersion());
	}

	@Test
	public void startedServerAnswersServiceCommands() throws Exception {
		JSONObject roles = TestServer.service("getroles");
		assertEquals(1, (int) roles.getInteger("statuscode"));
		assertTrue(roles.toJSONString().contains("Administrator"));
		JSONObject projects = TestServer.service("getprojectlist");
		// getprojectlist reports 200 in statuscode, while getroles reports 1.
		assertEquals(200, (int) projects.getInteger("statuscode"));
	}
}
