/*
 * Prunes old versioned .TBQ files in the configured project directory once a day. A lazily created
 * singleton owns a Timer: startup schedules a FileCheckTask with a one-day initial delay and
 * period, and shutdown cancels that timer, after which the same instance cannot schedule again.
 * Each run reads the project directory from the server configuration and passes it to clearFile.
 */
package com.gardevik.tbq.autoclear;

import com.gardevik.tbq.conf.ServerConfiguration;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class TBQFileAutoClearner {

	private final Timer clearTimer;

	/**
	 * One day in milliseconds, 1000*60*60*24 = 86,400,000, which fits in an int.
	 */
	private static final int checkTime = 1000 * 60 * 60 * 24;

	private final static int maxFileCount = 10;
	
	private static TBQFileAutoClearner instance = null;

	public synchronized static TBQFileAutoClearner getInstance () throws Exception {
		if (instance == null) {
			instance = new TBQFileAutoClearner();
		}
		return instance;
	}
	
	public synchronized static void startup() throws Exception {
		TBQFileAutoClearner.getInstance().init();
	}
	
	public synchronized static void shutdown() throws Exception {
		TBQFileAutoClearner.getInstance().clearTimer.cancel();
	}

	public TBQFileAutoClearner() {
		clearTimer = new Timer();

	}

	public synchronized void init( ) {
		clearTimer.schedule(new FileCheckTask(), checkTime, checkTime);
	}

	class FileCheckTask extends TimerTask {
		@Override
		public void run() {
			try {
				String projectDir = ServerConfiguration.getInstance().getProjectDir();
				clearFile(projectDir);
			} catch (Exception e) {
				// Catching here keeps an exception from escaping run and ending the Timer thread,
				// so the next daily run still happens.
				e.printStackTrace();
			}

		}
	}

	// Keeps the maxFileCount highest-numbered "<name>_<n>.TBQ" files per name and deletes the rest.
	public static void clearFile(String projectDir) throws Exception {
		Map<String, List<Integer>> files = new HashMap<>();
		Pattern versionedFile = Pattern.compile("(.*)\\_(\\d+)\\.TBQ");
		// The filter only collects the version numbers per name; its result is not used.
		new File(projectDir).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				Matcher m = versionedFile.matcher(name);
				if (m.find()) {
					// The greedy (.*) takes everything before the last underscore-digits group, so
					// "a_b_7.TBQ" yields name "a_b" and version 7.
					String projectName = m.group(1);
					int version = Integer.valueOf(m.group(2));
					List<Integer> versions;
					if (files.containsKey(projectName)) {
						versions = files.get(projectName);
					} else {
						versions = new ArrayList<Integer>();
					}
					versions.add(version);
					files.put(projectName, versions);
				}
				return false;
			}
		});
		files.forEach(new BiConsumer<String, List<Integer>>() {

			@Override
			public void accept(String projectName, List<Integer> versions) {
				if (versions.size() > maxFileCount) {
					versions.sort(new Comparator<Integer>() {
						@Override
						public int compare(Integer o1, Integer o2) {
							// This sorts in descending order, so index 0 is the newest version.
							// Versions come from digit strings and are non-negative, so the
							// subtraction cannot overflow.
							return o2 - o1;
						}
					});
					// With versions 1 to 13, sorting gives 13 down to 1, and indices 10 to 12
					// delete versions 3, 2 and 1.
					for (int i = maxFileCount; i < versions.size(); i++) {
						String projectFile = String.format("%s/%s_%d.TBQ", projectDir, projectName, versions.get(i));
						FileUtils.deleteQuietly(new File(projectFile));
					}
				}
			}
		});

	}

}
