/*
 * Starts the Spring Boot application with scheduling and async execution switched on, and with
 * ApplicationProperties and ReportConfiguration bound as configuration properties. main runs
 * mayStart before Spring is created and exits with status 1 when it fails. Otherwise it starts
 * Spring with "dev" as the default profile. When the context is ready, startup sets up the data
 * source of TBQBatisSqlSessionFactory and then starts the bootstrap, and when the context closes,
 * shutdown stops the bootstrap. Both listeners log and swallow any exception, so a failed start
 * leaves the web server running.
 */
package com.gardevik.tbq;

import com.gardevik.tbq.bootstrap.TBQBootstrap;
import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.config.ApplicationProperties;
import com.gardevik.tbq.config.DefaultProfileUtil;
import com.gardevik.tbq.config.ReportConfiguration;
import com.gardevik.tbq.sqlite.util.TBQBatisSqlSessionFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
@EnableAsync
@EnableConfigurationProperties({ ApplicationProperties.class, ReportConfiguration.class })
public class TBQWebApp {

	protected static final Logger LOG = LoggerFactory.getLogger(TBQWebApp.class);

	private final TBQBootstrap bootstrap;

	public TBQWebApp(TBQBootstrap bootstrap) {
		this.bootstrap = bootstrap;
	}

	/**
	 * Runs once the server listens, so requests made meanwhile are answered "starting".
	 */
	@EventListener(ApplicationReadyEvent.class)
	public void startup() {
		try {
			// The data source is set up first, so bootstrap.startup runs only after it succeeds;
			// if it throws, the bootstrap is never started.
			TBQBatisSqlSessionFactory.initDataSource();
			bootstrap.startup();
		} catch (Exception e) {
			LOG.error("tbq startup failed", e);
		}
	}

	@EventListener(ContextClosedEvent.class)
	public void shutdown() {
		try {
			bootstrap.shutdown();
		} catch (Exception e) {
			LOG.error("tbq shutdown failed", e);
		}
	}

	/**
	 * The check ApplicationWebXml makes: a company-account install needs an account, a password
	 * and a bound account.
	 */
	static boolean mayStart() {
		try {
			ServerConfiguration config = ServerConfiguration.getInstance();
			// Credentials are checked only when noValidateAccount() returns true; otherwise the
			// method returns true at once.
			if (config.noValidateAccount()) {
				String account = config.getAccount();
				String password = config.getPassword();
				// A null account or password throws here and lands in the catch below, which also
				// returns false.
				if (account.isEmpty() || password.isEmpty() || !config.hasBoundAccount()) {
					LOG.error("account or password null, or has not bound account");
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			LOG.error("cannot read the server configuration", e);
			return false;
		}
	}

	public static void main(String[] args) {
		// The check runs before any Spring context exists, so a failing configuration ends the
		// process without opening the server.
		if (!mayStart()) {
			System.exit(1);
		}
		SpringApplication app = new SpringApplication(TBQWebApp.class);
		DefaultProfileUtil.addDefaultProfile(app);
		app.run(args);
	}
}
