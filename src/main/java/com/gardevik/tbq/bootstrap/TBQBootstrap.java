/*
 * Brings the server's subsystems up and down in a fixed order and publishes progress through the
 * static state field. Startup upgrades the SQLite schema and starts licensing, then passes the
 * license's update flag to TBQSqliteFactory before the message broker starts. The configured
 * broker URL then feeds keep-active and the message publisher, followed by OCR. Shutdown stops
 * them roughly in reverse, with the file clearer last.
 */
package com.gardevik.tbq.bootstrap;

import com.gardevik.tbq.autoclear.TBQFileAutoClearner;
import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.core.activemq.MessageBrokerServer;
import com.gardevik.tbq.core.activemq.MessagePublisherFactory;
import com.gardevik.tbq.core.keepactive.TBQKeepActiveFactory;
import com.gardevik.tbq.license.TBQLicenseFactory;
import com.gardevik.tbq.ocr.bootstrap.PDFBootstrap;
import com.gardevik.tbq.sqlite.services.ReportFilesService;
import com.gardevik.tbq.sqlite.services.ReportTemplateService;
import com.gardevik.tbq.sqlite.util.TBQSqliteUpgrade;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public final class TBQBootstrap {

	protected static final Logger LOG = LoggerFactory.getLogger(TBQBootstrap.class);

	private final MessageBrokerServer messageBrokerServer;

	public enum State {
		Starting, Started, Stopping, Stopped
	}

	public TBQBootstrap(MessageBrokerServer messageBrokerServer) {
		this.messageBrokerServer = messageBrokerServer;
	}

	/**
	 * The field is volatile, so other threads see the latest phase. An exception thrown during
	 * startup or shutdown leaves it at Starting or Stopping.
	 */
	public static volatile State state = State.Stopped;

	public void startup() throws Exception {

		LOG.info("tbq is starting");
		state = State.Starting;
		String admin = ServerConfiguration.getInstance().getAdmin();


		LOG.info("TBQSqliteUpgrade db");
		TBQSqliteUpgrade.update();
		LOG.info("TBQSqliteUpgrade.update success !!!!");

		// The returned flag decides whether TBQSqliteFactory rewrites users from the license's
		// cached accounts.
		boolean updateLicense = TBQLicenseFactory.startup();

		TBQSqliteFactory.startup(admin, updateLicense);

		LOG.info("starting: mq broker server initing");
		messageBrokerServer.startup( );

		LOG.info("starting: keepactive initing");
		var brokerUrl = ServerConfiguration.getInstance().getBrokerUrl();
		TBQKeepActiveFactory.startup(admin, brokerUrl);

		LOG.info("starting: activemq initing");

		MessagePublisherFactory.startup(brokerUrl);

		LOG.info("ocr initing");
		PDFBootstrap.startup();

		// State becomes Started before the report template scan, the report-file deletion and the
		// file clearer run, so those steps happen while the server already reports Started.
		state = State.Started;

		LOG.info("report search initing");
		ReportTemplateService.searchAndUpdteReportTemplate();

		LOG.info("delete reportFile in projects initing");
		ReportFilesService.searchAndDeleteReportFilesInProjectsFolder();

		LOG.info("starting: TBQFileAutoClearner");
		TBQFileAutoClearner.startup();

		LOG.info("tbq startup suceeded!");
	}

	public void shutdown() throws Exception {

		state = State.Stopping;

		LOG.info("PDFBootstrap.shutdown");
		PDFBootstrap.shutdown();

		LOG.info("MessagePublisherFactory.shutdown");
		MessagePublisherFactory.shutdown();

		LOG.info("TBQKeepActiveFactory.shutdown()");
		TBQKeepActiveFactory.shutdown();

		LOG.info("MessageBrokerServer.shutdown()");
		messageBrokerServer.shutdown();

		LOG.info("TBQSqliteFactory.shutdown();");
		TBQSqliteFactory.shutdown();

		LOG.info("TBQLicenseFactory.shutdown();");
		TBQLicenseFactory.shutdown();

		LOG.info("TBQFileAutoClearner.shutdown()");
		TBQFileAutoClearner.shutdown();

		LOG.info("shutdown done");

		state = State.Stopped;

	}

}
