/*
 * Runs the server's timed jobs once each instead of waiting for their schedules: backup pruning,
 * emptying the temp folder, trimming numbered project files, the keep-active licence tasks, and
 * the servlet initializer's setup. The server starts with no mode line in the registry file, and
 * the start parameters name a bound account and admin. Each test first places files in the real
 * server folders, then calls the job directly, then checks what was removed and what was kept.
 */
package com.gardevik.tbq.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gardevik.tbq.ApplicationWebXml;
import com.gardevik.tbq.TBQWebApp;
import com.gardevik.tbq.TestServer;
import com.gardevik.tbq.autoclear.TBQFileAutoClearner;
import com.gardevik.tbq.bootstrap.TBQBootstrap;
import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.core.keepactive.TBQKeepActiveFactory;
import com.gardevik.tbq.license.TBQLicense;
import com.gardevik.tbq.license.TBQLicenseFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimerTask;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;

/** Timed work on a server started in company-account mode with a bound account. */
public class TimedWorkTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start(null, "{\"account\":\"admin@example.com\",\"password\":\"secret\","
				+ "\"admin\":\"admin@example.com\",\"hasbindaccount\":\"1\"}");
	}

	/**
	 * Subtracts whole days in milliseconds from now and formats the result as a backup folder
	 * name. For example, daysAgo(10) gives the date ten days back.
	 */
	private static String daysAgo(int days) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - days * 86400000L));
	}

	/**
	 * Creates any missing parent folders and uses the file's relative name as its content. For
	 * example, "sub/b.TBQ" inside old also creates old/sub.
	 */
	private static File file(File dir, String name) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		TestServer.write(f, name);
		return f;
	}

	@Test
	public void dailyCleanDropsBackupsOlderThanTenDaysAndEmptiesTempFile() throws Exception {
		File backup = new File(ServerConfiguration.getInstance().getBackUpDir());
		File old = new File(backup, daysAgo(11));
		file(old, "a.TBQ");
		file(old, "sub/b.TBQ");
		File tenDays = new File(backup, daysAgo(10));
		file(tenDays, "c.TBQ");
		File recent = new File(backup, daysAgo(2));
		file(recent, "d.TBQ");
		File notADate = new File(backup, "keep");
		file(notADate, "e.TBQ");
		File temp = new File(TestServer.serverDir, "TempFile");
		file(temp, "x.tmp");
		file(temp, "y.tmp");
		file(temp, "dir/z.tmp");

		BackUpConfiguration bean = new BackUpConfiguration();
		bean.clean();
		bean.cleanTempFile();

		// The folder dated 11 days back is removed along with its subfolder. The folder exactly 10
		// days back is kept, so only folders older than ten days are dropped. A folder whose name
		// is not a date, such as "keep", is left alone.
		assertFalse(old.exists());
		assertTrue(new File(tenDays, "c.TBQ").isFile());
		assertTrue(new File(recent, "d.TBQ").isFile());
		assertTrue(new File(notADate, "e.TBQ").isFile());
		// TempFile loses its files and subfolders, but the folder itself remains.
		assertTrue(temp.isDirectory());
		assertEquals(0, temp.list().length);
	}

	@Test
	public void autoClearnerKeepsTheTenNewestLogFilesPerProject() throws Exception {
		String dir = ServerConfiguration.getInstance().getProjectDir();
		File projects = new File(dir);
		for (int n = 1; n <= 12; n++) {
			file(projects, "g1_" + n + ".TBQ");
		}
		for (int n = 1; n <= 3; n++) {
			file(projects, "g2_" + n + ".TBQ");
		}
		file(projects, "g1.TBQ");

		TBQFileAutoClearner.clearFile(dir);

		for (int n = 1; n <= 12; n++) {
			// Of g1_1 to g1_12, only g1_1 and g1_2 must go, which leaves ten. The three g2 files
			// are under that limit and all stay, and g1.TBQ, which has no "_n" suffix, is
			// untouched.
			assertEquals("g1_" + n, n > 2, new File(projects, "g1_" + n + ".TBQ").exists());
		}
		for (int n = 1; n <= 3; n++) {
			assertTrue(new File(projects, "g2_" + n + ".TBQ").exists());
		}
		assertTrue(new File(projects, "g1.TBQ").exists());
	}

	@Test
	public void keepActiveTimersRunAgainstTheRefusingLicenceAndTheServerStaysStarted() throws Exception {
		TBQLicense license = TBQLicenseFactory.getInstance();
		license.setNetBorkenTime(12345L);
		TBQKeepActiveFactory keepActive = TBQKeepActiveFactory.getInstance();
		// The licence refresh (every 4 hours) is a package-private task: run it as its Timer would.
		java.lang.reflect.Constructor<?> task = Class
				.forName(TBQKeepActiveFactory.class.getName() + "$CheckDogTask")
				.getDeclaredConstructor(TBQKeepActiveFactory.class);
		// CheckDogTask is a non-static inner class, so its constructor takes the
		// TBQKeepActiveFactory instance. It is not public, which is why setAccessible is needed.
		task.setAccessible(true);
		((TimerTask) task.newInstance(keepActive)).run();
		// The offline count's task body; the licence stand-in's connection check reports online.
		keepActive.checkDogsUnconnect();

		assertEquals(0L, license.getNetBorkenTime());
		assertFalse(TBQKeepActiveFactory.sevenUndisconnectStart);
		assertFalse(TBQKeepActiveFactory.overSevenDays);
		assertEquals(TBQBootstrap.State.Started, TBQBootstrap.state);
		assertEquals(1, (int) TestServer.service("getroles").getInteger("statuscode"));
	}

	@Test
	public void servletInitializerStartsTheProgramForABoundCompanyAccount() {
		// configure is protected, so the anonymous subclass exposes it through configured(). The
		// check is that the resulting builder lists TBQWebApp as a source.
		SpringApplicationBuilder builder = new ApplicationWebXml() {
			SpringApplicationBuilder configured() {
				return configure(new SpringApplicationBuilder());
			}
		}.configured();
		assertTrue(builder.build().getSources().contains(TBQWebApp.class));
	}
}
