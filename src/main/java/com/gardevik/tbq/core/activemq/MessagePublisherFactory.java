/*
 * Holds one process-wide MessagePublisher. startup() creates it once, uses localhost port 61616
 * for an empty or null URL, and retries every three seconds until the broker accepts the
 * connection; getMessagePublisher() returns null before startup or after shutdown().
 */
package com.gardevik.tbq.core.activemq;

import javax.jms.JMSException;

public class MessagePublisherFactory {
	
	private static MessagePublisher instance = null; 
	
	public static MessagePublisher getMessagePublisher() {
		return instance;
	}
	
	public static void startup(String brokerUrl) {
		if (brokerUrl == null || brokerUrl.equals("")) brokerUrl = "tcp://localhost:61616";
		if (instance == null) {
			try {
				instance = new MessagePublisher(brokerUrl);
			} catch (JMSException e) {
				// broker not reachable yet: wait and retry
				try {
					Thread.sleep(3000);
				} catch (InterruptedException ie) {
				}
				startup(brokerUrl);
			}
		}
	}
	
	public static void shutdown() throws JMSException {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}

}
