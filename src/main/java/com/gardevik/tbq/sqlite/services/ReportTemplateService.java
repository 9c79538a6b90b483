/*
 * Wraps mapper calls for report templates and keeps stored template records in step with the files
 * in the configured report directory. Each lookup or write opens its own session, delegates one
 * ReportTemplateMapper call, commits if it is a write, and closes the session in a finally block.
 * Both scan methods read every stored template once, match each plain file to a record by
 * comparing the file name with templatePath, and either insert a new record or refresh md5 and
 * lastModifyDate when the UTF-8 content hash has changed. Each insert or update commits on its
 * own. An exception is only printed, so a scan stops at the failing file and keeps the changes
 * already committed.
 */
package com.gardevik.tbq.sqlite.services;

import com.gardevik.tbq.common.ObjectId;
import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.sqlite.domain.ReportTemplate;
import com.gardevik.tbq.sqlite.mappers.ReportTemplateMapper;
import com.gardevik.tbq.sqlite.util.TBQBatisSqlSessionFactory;
import com.google.common.base.Charsets;
import com.google.common.base.Objects;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.apache.ibatis.session.SqlSession;

public class ReportTemplateService {

	/**
	 * Reads every template row in a fresh read session, which the finally block closes even when
	 * the mapper throws.
	 */
	public static List<ReportTemplate> findAll() {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
			ReportTemplateMapper reportTemplateMapper = sqlSession
					.getMapper(ReportTemplateMapper.class);
			return reportTemplateMapper.findAll();
		} finally {
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}
	}

	/**
	 * Delegates the ID lookup to the mapper in its own read session and returns whatever the
	 * mapper yields.
	 */
	public static ReportTemplate find(String ID) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
			ReportTemplateMapper reportTemplateMapper = sqlSession
					.getMapper(ReportTemplateMapper.class);
			return reportTemplateMapper.find(ID);
		} finally {
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}
	}

	public static List<ReportTemplate> findByName(String name) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
			ReportTemplateMapper reportTemplateMapper = sqlSession
					.getMapper(ReportTemplateMapper.class);
			return reportTemplateMapper.findByName(name);
		} finally {
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}
	}

	public static List<ReportTemplate> findByType(int type) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openReadSession();
		try {
			ReportTemplateMapper reportTemplateMapper = sqlSession
					.getMapper(ReportTemplateMapper.class);
			return reportTemplateMapper.findByType(type);
		} finally {
			TBQBatisSqlSessionFactory.closeReadSession(sqlSession);
		}
	}

	/**
	 * Commit comes before the finally close. If the mapper throws, the commit is skipped, so
	 * nothing is committed by this method.
	 */
	public static void insert(ReportTemplate reportTemplate) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
		try {
			ReportTemplateMapper reportTemplateMapper = sqlSession
					.getMapper(ReportTemplateMapper.class);
			reportTemplateMapper.insert(reportTemplate);
			sqlSession.commit();
		} finally {
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}
	}

	public static void delete(String ID) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
		try {
			ReportTemplateMapper reportTemplateMapper = sqlSession
					.getMapper(ReportTemplateMapper.class);
			reportTemplateMapper.delete(ID);
			sqlSession.commit();
		} finally {
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}
	}

	public static void update(ReportTemplate reportTemplate) {
		SqlSession sqlSession = TBQBatisSqlSessionFactory.openWriteSession();
		try {
			ReportTemplateMapper reportTemplateMapper = sqlSession
					.getMapper(ReportTemplateMapper.class);
			reportTemplateMapper.update(reportTemplate);
			sqlSession.commit();
		} finally {
			TBQBatisSqlSessionFactory.closeWriteSession(sqlSession);
		}
	}

	/**
	 * Runs the directory-to-database scan; it returns quietly without any change when the
	 * directory is missing, is not a directory, or cannot be listed.
	 */
	public static void searchAndUpdteReportTemplate() {
		try {
			String reportDir = ServerConfiguration.getInstance().getReportDir();
			File dir = new File(reportDir);
			if (dir.exists() && dir.isDirectory()) {
				File[] templates = dir.listFiles();
				// listFiles returns null on an I/O error, in which case no file is processed.
				if (templates != null) {
					// Loaded once before the loop, so records inserted during this scan are not in
					// the list. File names in one directory are distinct, so no file can match a
					// record inserted earlier in the same pass.
					List<ReportTemplate> rts = ReportTemplateService.findAll();
					// Every file is read as text, not only .rpt files. Subdirectories are skipped.
					for (File t : templates) {
						if (t.isDirectory()) {
							continue;
						}
						String tName = t.getName();
						if (rts != null) {
							// Matching uses the bare file name, not a path. Objects.equal
							// tolerates a null templatePath, which simply never matches a real
							// name.
							Optional<ReportTemplate> rto = rts.stream().filter(rt -> Objects.equal(tName, rt.templatePath)).findFirst();
							String template = Files.asCharSource(t, Charsets.UTF_8).read();
							ReportTemplate reportTemplate = null;
							if (!rto.isPresent()) {
								// The display name strips every ".rpt" occurrence from the file
								// name: "sales.rpt" gives "sales", and "a.rpt.bak" gives "a.bak".
								// The hash is the hex MD5 of the text re-encoded as UTF-8.
								reportTemplate = new ReportTemplate(ObjectId.id(), tName.replace(".rpt", ""), null, null, null, tName, Hashing.md5().hashBytes(template.getBytes(Charsets.UTF_8)).toString(), -1);
								ReportTemplateService.insert(reportTemplate);
							} else {
								reportTemplate = rto.get();
								String md5 = Hashing.md5().hashBytes(template.getBytes(Charsets.UTF_8)).toString();
								// An unchanged file leads to no write. Only a differing hash
								// changes md5 and lastModifyDate and calls update.
								if (!Objects.equal(md5, reportTemplate.md5)) {
									reportTemplate.md5 = md5;
									// The pattern gives 24-hour local time to the second, and a
									// new formatter is built each time it is needed.
									SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									reportTemplate.lastModifyDate = df.format(new Date().getTime());
									ReportTemplateService.update(reportTemplate);
								}
							}
						} else {
							// With no stored list to compare against, every plain file is inserted
							// as a new record.
							String template = Files.toString(t, Charsets.UTF_8);
							ReportTemplate reportTemplate = new ReportTemplate(ObjectId.id(), tName.replace(".rpt", ""), null, null, null, tName, Hashing.md5().hashBytes(template.getBytes(Charsets.UTF_8)).toString(), -1);
							ReportTemplateService.insert(reportTemplate);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Performs the same scan as searchAndUpdteReportTemplate, step for step, with the same
	 * matching, insert and hash-triggered update rules. Here the file is always read through
	 * Files.toString.
	 */
	public static void copyDefaultReportTemplate() {
		try {
			String reportDir = ServerConfiguration.getInstance().getReportDir();
			File dir = new File(reportDir);
			if (dir.exists() && dir.isDirectory()) {
				File[] templates = dir.listFiles();
				if (templates != null) {
					List<ReportTemplate> rts = ReportTemplateService.findAll();
					for (File t : templates) {
						if (t.isDirectory()) {
							continue;
						}
						String tName = t.getName();
						if (rts != null) {
							Optional<ReportTemplate> rto = rts.stream().filter(rt -> Objects.equal(tName, rt.templatePath)).findFirst();
							String template = Files.toString(t, Charsets.UTF_8);
							ReportTemplate reportTemplate = null;
							if (!rto.isPresent()) {
								reportTemplate = new ReportTemplate(ObjectId.id(), tName.replace(".rpt", ""), null, null, null, tName, Hashing.md5().hashBytes(template.getBytes(Charsets.UTF_8)).toString(), -1);
								ReportTemplateService.insert(reportTemplate);
							} else {
								reportTemplate = rto.get();
								String md5 = Hashing.md5().hashBytes(template.getBytes(Charsets.UTF_8)).toString();
								if (!Objects.equal(md5, reportTemplate.md5)) {
									reportTemplate.md5 = md5;
									SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									reportTemplate.lastModifyDate = df.format(new Date().getTime());
									ReportTemplateService.update(reportTemplate);
								}
							}
						} else {
							String template = Files.toString(t, Charsets.UTF_8);
							ReportTemplate reportTemplate = new ReportTemplate(ObjectId.id(), tName.replace(".rpt", ""), null, null, null, tName, Hashing.md5().hashBytes(template.getBytes(Charsets.UTF_8)).toString(), -1);
							ReportTemplateService.insert(reportTemplate);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
