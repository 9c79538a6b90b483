/*
 * Runs an embedded ActiveMQ broker inside the application. startup() gets a port from PortManager
 * beginning at 61616, records it in ServerConfiguration, points Spring's ActiveMQ client
 * properties at it over localhost, and listens on all interfaces; shutdown() stops the broker if
 * one was started.
 */
package com.gardevik.tbq.core.activemq;

import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.utils.PortManager;

import org.apache.activemq.broker.BrokerService;
import org.springframework.boot.autoconfigure.jms.activemq.ActiveMQProperties;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class MessageBrokerServer {

	private static BrokerService broker = null;
	private final ActiveMQProperties properties;
	MessageBrokerServer(ActiveMQProperties properties) {
		Assert.notNull(properties, "Properties must not be null");
		this.properties = properties;
	}

	public void startup() throws Exception {
		broker = new BrokerService();
		int port = PortManager.nextFreePort(61616);
		String url = "tcp://localhost:" + port;
		ServerConfiguration.getInstance().setBrokerPort(port);
		properties.setBrokerUrl(url);
		String serverUrl = "tcp://0.0.0.0:" + port;
		broker.addConnector(serverUrl);
		// With JMX off and persistence off, the broker keeps messages only in memory, and they are
		// lost when it stops.
		broker.setUseJmx(false);
		broker.setPersistent(false);
		// the broker is stopped through shutdown(), not by a JVM hook
		broker.setUseShutdownHook(false);
		broker.start();
	}
	
	public void shutdown() throws Exception {
		if (broker != null) {
			broker.stop();
		}
	}

}
