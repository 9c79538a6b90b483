/*
 * Holds the single heartbeat listener, which is created as a TBQHeartBeatsByActiveMQ.
 * getInstance() starts it lazily from the configured broker URL. startup() uses localhost port
 * 61616 when the URL is empty or null, and retries every three seconds until the connection
 * succeeds.
 */
package com.gardevik.tbq.core.keepactive;

import com.gardevik.tbq.conf.ServerConfiguration;

import javax.jms.JMSException;

public class TBQHeartBeats {
	
	private static TBQHeartBeats instance = null; 
	
	public static synchronized TBQHeartBeats getInstance() {
		if (instance == null) {
			try {
				startup(ServerConfiguration.getInstance().getBrokerUrl());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return instance;
	}
	
	public static void startup(String brokerUrl) {
		if (brokerUrl == null || brokerUrl.equals("")) brokerUrl = "tcp://localhost:61616";
		if (instance == null) {
			try {
				instance = new TBQHeartBeatsByActiveMQ(brokerUrl);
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
	
	public static void shutdown() throws Exception {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}

	/**
	 * Does nothing here; the ActiveMQ subclass overrides it to close its session and connection.
	 */
	public void close() throws Exception {
		
	}

}
