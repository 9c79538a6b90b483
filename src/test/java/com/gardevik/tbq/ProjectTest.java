/*
 * Starts the program in stand_alone mode and logs two users in. It then moves Bob into a role
 * without the all-projects right and subscribes to the program's broker topic, so tests can wait
 * for the notices their calls send. The tests drive the project, open/close/lock and project-group
 * commands through TestServer.service. They check each statuscode with call and read results back
 * with getproject, the listing commands and the notices queue. All tests share the server, the two
 * users and the queue, and each one creates its own projects.
 */
package com.gardevik.tbq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.conf.ServerConfiguration;

import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.jms.Connection;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.BeforeClass;
import org.junit.Test;

/** J4 projects, J5 open/close/lock, J10 project groups, with two users in stand-alone mode. */
public class ProjectTest {
	/**
	 * Client IDs are the email with "&&TBQ" appended, the form the ClientID parameter takes below.
	 */
	static final String ANN = "ann@mail.example", BOB = "bob@mail.example";
	static final String ANN_C = ANN + "&&TBQ", BOB_C = BOB + "&&TBQ";
	/**
	 * Filled by the broker listener's thread and drained by notice, which discards the notices it
	 * does not match.
	 */
	static final LinkedBlockingQueue<JSONObject> notices = new LinkedBlockingQueue<>();

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start("stand_alone", "{\"hasbindaccount\":\"1\"}");
		// Both users are logged in before the role change below, and each login must answer
		// statuscode 1.
		for (String email : new String[] { ANN, BOB }) {
			call(1, "login", "Email", email, "Password", "x", "FingerPrint", "fp", "ServiceVersion", "7.0.0",
					"productType", "TBQ", "serverApiVersion", "27.0.0", "Version", "7.0.0.100");
		}
		// bob moves to the role without the all-projects right
		call(1, "updateroles", "ClientID", ANN_C, "Roles", JSON.parseArray("[{'Name':'Administrator','RoleType':0},"
				+ "{'Name':'Users','RoleType':100,'Permission':[{'AllProjectReadWrite':0}],'users':[{'Email':'" + BOB + "'}]}]"));
		// Connects to the broker on the port taken from ServerConfiguration under its own client
		// ID, and queues every text message on the com.gardevik.tbq topic as parsed JSON.
		Connection c = new ActiveMQConnectionFactory(
				"tcp://localhost:" + ServerConfiguration.getInstance().getBrokerPort()).createConnection();
		c.setClientID("watcher@mail.example&&TBQ");
		c.start();
		Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
		s.createConsumer(s.createTopic("com.gardevik.tbq"))
				.setMessageListener(m -> {
					try {
						notices.add(JSON.parseObject(((TextMessage) m).getText()));
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				});
	}

	/** Waits for a notice of this type and command whose text holds `has`, skipping others. */
	static JSONObject notice(String type, String command, String has) throws Exception {
		// One 10-second deadline covers all polls, so skipped notices use up the same budget; poll
		// returns null once time is up, which ends the loop and raises the AssertionError.
		long end = System.currentTimeMillis() + 10000;
		for (JSONObject n; (n = notices.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
			// has is matched against the whole notice's JSON text, so a GUID, a name or a fragment
			// such as "GroupID":5 all work.
			if (type.equals(n.getString("notifymsg_type")) && command.equals(n.getString("Command"))
					&& n.toJSONString().contains(has)) {
				return n;
			}
		}
		throw new AssertionError("no notice " + type + " " + command);
	}

	static JSONObject call(int status, String name, Object... kv) throws Exception {
		JSONObject r = TestServer.service(name, kv);
		// The failure message holds the command name and the full answer; a missing statuscode
		// gives null, and the int cast then throws.
		assertEquals(name + " " + r.toJSONString(), status, (int) r.getInteger("statuscode"));
		return r;
	}

	static String newProject(String name, String email) throws Exception {
		// The GUID is a random UUID in braces, so projects never clash across tests.
		return newProject(1, "{" + UUID.randomUUID() + "}", name, email);
	}

	static String newProject(int status, String guid, String name, String email) throws Exception {
		call(status, "newproject", "ProjectGUID", guid, "Name", name, "CreatorName", email.split("@")[0], "CreatorEmail",
				email, "Email", email, "Type", "Project", "License", "1613", "ClientID", email + "&&TBQ");
		return guid;
	}

	static JSONObject project(String guid) throws Exception {
		return call(1, "getproject", "ProjectGUID", guid).getJSONObject("Project");
	}

	static String guids(JSONArray projects) {
		return projects.stream().map(o -> ((JSONObject) o).getString("ProjectGUID")).collect(Collectors.joining(" "));
	}

	@Test
	public void projectsAreCreatedRenamedUpdatedSharedAndRemoved() throws Exception {
		String name = call(1, "genprojectname").getString("Name");
		String p1 = newProject(name, ANN);
		notice("notifymsg_projectlist", "New", p1);
		call(1, "existsproject", "Name", name, "Type", "Project");
		call(0, "existsproject", "Name", "No such project", "Type", "Project");
		// Once the generated name is taken, genprojectname offers a different one.
		assertFalse(name.equals(call(1, "genprojectname").getString("Name")));
		// a taken name, or a taken GUID, answers 301
		newProject(301, "{other}", name, BOB);
		String p2 = newProject("Second", ANN);
		newProject(301, p2, "Third", ANN);
		String p3 = "{" + UUID.randomUUID() + "}";
		// addendumproject creates p3 tied to p1 through AddendumProjectGUID, and Ann appears among
		// p3's users.
		call(1, "addendumproject", "ProjectGUID", p3, "AddendumProjectGUID", p1, "Name", name + " VO", "CreatorName",
				"ann", "CreatorEmail", ANN, "Email", ANN, "Type", "Project", "License", "1613", "ClientID", ANN_C);
		notice("notifymsg_projectlist", "New", p3);
		assertTrue(project(p3).getString("users").contains(ANN));

		call(301, "renameproject", "OldName", "Second", "NewName", name, "ProjectGUID", p2, "Email", ANN);
		// 330 answers a GUID that does not exist.
		call(330, "renameproject", "OldName", "x", "NewName", "y", "ProjectGUID", "{missing}", "Email", ANN);
		// items checked out of a project hold its name
		call(1, "checkout", "Email", ANN, "ProjectGUID", p2, "ClientID", ANN_C, "IDs", "7;8", "NotifyOther", false, "ModuleType", 1);
		call(300, "renameproject", "OldName", "Second", "NewName", "Renamed", "ProjectGUID", p2, "Email", ANN);
		call(1, "checkin", "Email", ANN, "ProjectGUID", p2, "ClientID", ANN_C, "IDs", "7;8", "ModuleType", 1);
		call(1, "renameproject", "OldName", "Second", "NewName", "Renamed", "ProjectGUID", p2, "Email", ANN);
		notice("notifymsg_projectlist", "Rename", "Renamed");
		assertEquals("Renamed", project(p2).getString("Description"));

		// Bob makes this edit, so LastEditorName becomes "bob".
		call(1, "updateproject", "Email", BOB, "ProjectGUID", p2, "Amount", "12.50", "OriginalProjectGUID", p1,
				"TenderProjectGUID", "{tender-1}");
		notice("notifymsg_projectlist", "Update", "12.50");
		JSONObject got = project(p2);
		assertEquals("12.50 bob", got.getString("Amount") + " " + got.getString("LastEditorName"));
		// Each row is original GUID, tender GUID and expected status: p1 with the tender it was
		// given answers "1", p1 with another tender "2", an unknown original "0".
		for (String[] t : new String[][] { { p1, "{tender-1}", "1" }, { p1, "{tender-2}", "2" }, { "{none}", "{t}", "0" } }) {
			assertEquals(t[2], call(1, "existstenderproject", "OriginalProjectGUID", t[0], "TenderProjectGUID", t[1])
					.getJSONObject("data").getString("status"));
		}
		call(1, "updateprojectadditionalinfo", "ProjectGUID", p2, "Email", ANN, "AdditionalInfo",
				JSON.parseObject("{\"Stage\":\"Tender\"}"), "ClientID", ANN_C);
		notice("notifymsg_projectlist", "UpdateAddionalInfo", p2);
		call(1, "updateProjectInfo", "ProjectGUID", p2, "ProjectInfo", "{\"Lot\":2}", "ClientID", ANN_C);
		notice("notifymsg_projectlist", "UpdateProjectInfo", p2);
		got = project(p2);
		assertEquals("{\"Stage\":\"Tender\"} {\"Lot\":2}", got.getString("AdditionalInfo") + " " + got.getString("ProjectInfo"));

		// bob, without the all-projects right, sees p1 and its addendum p3 only once given rights on p1
		assertFalse(bobsProjects().contains(p1));
		// Ann gives Bob read/write on p1 and role grade 2; the PermissionChanged notice is looked
		// up by p3 and must carry two entries.
		call(1, "projectpermission", "Email", ANN, "ProjectGUID", p1, "userperms", JSON.parseArray("[{'Email':'" + ANN
				+ "','ProjectRW':0,'Money':3},{'Email':'" + BOB + "','ProjectRW':1,'Money':0,'Report':1}]"),
				"usersgrade", JSON.parseArray("[{'Email':'" + BOB + "','RoleGrade':2}]"));
		assertEquals(2, notice("notifymsg_projectlist", "PermissionChanged", p3).getJSONArray("notifymsg_content").size());
		String users = project(p3).getString("usergrades");
		assertTrue(users, users.contains(BOB) && users.contains("\"RoleGrade\":2"));
		String bobs = bobsProjects();
		// p2 stays hidden from Bob because no rights on it were given.
		assertTrue(bobs.contains(p1) && bobs.contains(p3) && !bobs.contains(p2));

		call(1, "removeproject", "ProjectGUID", p2);
		notice("notifymsg_projectlist", "Remove", p2);
		// getprojectlist answers 200 in statuscode rather than 1.
		String all = guids(call(200, "getprojectlist").getJSONArray("Projects"));
		assertTrue(all.contains(p1) && all.contains(p3) && !all.contains(p2));
	}

	/**
	 * Lists projects as Bob sees them through the sync command, with his all-projects right turned
	 * off.
	 */
	static String bobsProjects() throws Exception {
		return guids(call(1, "projectlistsynctolocal", "Email", BOB, "ServiceVersion", "27.0.0").getJSONObject("data")
				.getJSONArray("Projects"));
	}

	@Test
	public void projectsAreOpenedClosedAndLocked() throws Exception {
		String p = newProject("Opened", ANN);
		call(1, "openproject", "ProjectGUID", p, "ClientID", ANN_C);
		JSONArray online = call(1, "onlineprojects").getJSONArray("projects");
		assertTrue(online.toJSONString(), guids(online).contains(p) && online.toJSONString().contains(ANN_C));
		JSONArray editors = call(1, "onlineeditors", "ProjectGUID", p).getJSONArray("users");
		// The ternary puts the whole list into the failure message when it does not hold exactly
		// one editor.
		assertEquals("ann", editors.size() == 1 ? editors.getJSONObject(0).getString("Name") : editors.toJSONString());
		// an open project is neither removed nor locked
		call(300, "removeproject", "ProjectGUID", p);
		call(300, "projectlock", "ProjectGUID", p, "ClientID", BOB_C);
		call(1, "closeproject", "ProjectGUID", p, "ClientID", ANN_C);
		assertFalse(guids(call(1, "onlineprojects").getJSONArray("projects")).contains(p));
		assertEquals(0, call(1, "onlineeditors", "ProjectGUID", p).getJSONArray("users").size());

		// Once the project is closed Bob can lock it; while it is locked, opening and a second
		// lock answer 302, and ReleaseLock true frees it.
		call(1, "projectlock", "ProjectGUID", p, "ClientID", BOB_C);
		call(302, "openproject", "ProjectGUID", p, "ClientID", ANN_C);
		call(302, "projectlock", "ProjectGUID", p, "ClientID", BOB_C);
		call(1, "projectlock", "ProjectGUID", p, "ClientID", BOB_C, "ReleaseLock", true);
		// one limit code opens a project once
		call(1, "openproject", "ProjectGUID", p, "ClientID", ANN_C, "LimitCode", "L1");
		call(300, "openproject", "ProjectGUID", p, "ClientID", BOB_C, "LimitCode", "L1");
		// A different limit code lets Bob open the project alongside Ann, giving two online
		// editors.
		call(1, "openproject", "ProjectGUID", p, "ClientID", BOB_C, "LimitCode", "L2");
		assertEquals(2, call(1, "onlineeditors", "ProjectGUID", p).getJSONArray("users").size());
		call(1, "closeproject", "ProjectGUID", p, "ClientID", ANN_C);
		call(1, "closeproject", "ProjectGUID", p, "ClientID", BOB_C);
		// Removal works once both editors have closed the project.
		call(1, "removeproject", "ProjectGUID", p);
	}

	@Test
	public void groupsAreCreatedRenamedFilledAndRemoved() throws Exception {
		String p = newProject("Grouped", ANN);
		String gname = call(1, "getDefaultgroupname").getString("Name");
		// Without an ID this command creates a group and answers its new ID; the same name again
		// answers 2.
		int gid = call(1, "updateprojectgroup", "Name", gname, "CreatorName", "ann", "CreatorEmail", ANN).getIntValue("ID");
		notice("notifymsg_projectGroup", "New", gname);
		call(2, "updateprojectgroup", "Name", gname);
		assertFalse(gname.equals(call(1, "getDefaultgroupname").getString("Name")));
		// With an ID given, the same command renames that group.
		call(1, "updateprojectgroup", "ID", gid, "Name", "Estimates", "LastEditorName", "bob", "LastEditorEmail", BOB);
		notice("notifymsg_projectGroup", "Update", "Estimates");

		// moveprojectgroup answers 3 for an unknown target group and 4 for an unknown project or a
		// start group the project is not in; 0 serves as the start for a project in no group.
		call(3, "moveprojectgroup", "ProjectGUID", p, "startGroupID", 0, "endGroupID", 9999);
		call(4, "moveprojectgroup", "ProjectGUID", "{missing}", "startGroupID", 0, "endGroupID", gid);
		call(4, "moveprojectgroup", "ProjectGUID", p, "startGroupID", gid, "endGroupID", 0);
		assertEquals(1, call(1, "moveprojectgroup", "ProjectGUID", p, "startGroupID", 0, "endGroupID", gid).getIntValue("endProjects"));
		notice("notifymsg_projectGroup", "Drag", p);
		assertEquals(p, guids(call(1, "getallprojectingroup", "GroupID", gid).getJSONArray("ProjectList")));
		JSONArray groups = call(1, "getprojectgroup", "Email", ANN).getJSONArray("ProjectGroups");
		assertFalse(guids(groups.getJSONObject(0).getJSONArray("ProjectList")).contains(p));
		// Picks the group by ID; get() throws if the listing lacks it.
		JSONObject group = (JSONObject) groups.stream().filter(g -> ((JSONObject) g).getIntValue("ID") == gid).findFirst().get();
		assertEquals("Estimates " + p, group.getString("Description") + " " + guids(group.getJSONArray("ProjectList")));
		// bob has no rights on p, so his listing leaves it out
		assertFalse(call(1, "getprojectgroup", "Email", BOB).toJSONString().contains(p));
		// from one group to another
		int g2 = call(1, "updateprojectgroup", "Name", "Other").getIntValue("ID");
		call(1, "moveprojectgroup", "ProjectGUID", p, "startGroupID", gid, "endGroupID", g2);
		assertEquals("", guids(call(1, "getallprojectingroup", "GroupID", gid).getJSONArray("ProjectList")));
		assertEquals(p, guids(call(1, "getallprojectingroup", "GroupID", g2).getJSONArray("ProjectList")));

		// A group still holding a project is not removed (statuscode 0); moving p back to 0
		// empties it first.
		call(0, "removeprojectgroup", "ID", g2);
		call(1, "moveprojectgroup", "ProjectGUID", p, "startGroupID", g2, "endGroupID", 0);
		call(1, "removeprojectgroup", "ID", g2);
		notice("notifymsg_projectGroup", "Remove", "\"GroupID\":" + g2);
		// With no ID at all, removal answers 3.
		call(3, "removeprojectgroup");
	}
}
