/*
 * Decides how the servlet container boots the app: only when the configuration's noValidateAccount
 * flag is set, account and password are non-empty and an account is bound does it apply the
 * default profile and register TBQWebApp as the source. Otherwise the superclass configuration
 * stands.
 */
package com.gardevik.tbq;

import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.config.DefaultProfileUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.support.SpringBootServletInitializer;

public class ApplicationWebXml extends SpringBootServletInitializer {

	protected static final Logger LOG = LoggerFactory.getLogger(ApplicationWebXml.class);

	@Override
	protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
		try {
			if (ServerConfiguration.getInstance().noValidateAccount()) {
				String account = ServerConfiguration.getInstance().getAccount();
				String password = ServerConfiguration.getInstance().getPassword();
				if (account.isEmpty() || password.isEmpty() || !ServerConfiguration.getInstance().hasBoundAccount()) {
					LOG.error("account or password null, or has not bound account");
					return super.configure(application);
				}
				DefaultProfileUtil.addDefaultProfile(application.application());
				return application.sources(TBQWebApp.class);
			}
		} catch (Exception e) {
			// A null account or password makes isEmpty throw. The exception is caught here, and
			// control falls through to the superclass configuration.
			e.printStackTrace();
		}
		return super.configure(application);
	}

}
