/*
 * Publishes text messages to named JMS topics over one ActiveMQ connection and one transacted
 * session. The constructor connects through init(). send() looks up or creates the topic and a
 * per-topic producer, sends, then commits. On a send failure, init() rebuilds the connection and
 * session and the send is tried again.
 */
package com.gardevik.tbq.core.activemq;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessagePublisher {
	
	protected static final Logger LOG = LoggerFactory.getLogger(MessagePublisher.class);
	
	ConnectionFactory connectionFactory;
	Connection connection = null;
	Session session;
	Map<String, Topic> destinations;
	Map<String, MessageProducer> producers;
	MessageProducer producer;
	int tryCount = 0;
	String brokerUrl;
	
	MessagePublisher(String brokerUrl) throws JMSException {
		this.brokerUrl = brokerUrl;
		init();
	}
	
	private void init() throws JMSException {
		connectionFactory = new ActiveMQConnectionFactory(
				ActiveMQConnection.DEFAULT_USER, 
				ActiveMQConnection.DEFAULT_PASSWORD, 
				brokerUrl);
		connection = connectionFactory.createConnection();
		connection.start();
		// The session is transacted, so a message reaches the broker only when send() calls
		// commit().
		session = connection.createSession(true, Session.AUTO_ACKNOWLEDGE);
		// Both caches are recreated on every init(), because cached producers belong to the
		// session being replaced.
		destinations = new HashMap<String, Topic>();
		producers = new HashMap<String, MessageProducer>();
		producer = session.createProducer(null); 
		producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
	}
	
	private MessageProducer getProducer(String topic, Topic destination) throws JMSException {
		MessageProducer producer = producers.get(topic);
		if (producer == null) {
			producer = session.createProducer(destination);
			producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
			producers.put(topic, producer);
		}
		return producer;
	}

	private Topic getTopic(String topic) throws JMSException {
		Topic dest = destinations.get(topic);
		if (dest == null) {
			dest = session.createTopic(topic);
			destinations.put(topic, dest);
		}
		return dest;
	}

	/**
	 * Synchronized because a JMS session must not be used by several threads at once. tryCount
	 * counts consecutive failures and resets on success. Retries happen while it is at most 3, so
	 * from 0 a failing send is retried up to four times before the error is only logged. An
	 * exception thrown by init() itself goes to the caller.
	 */
	public synchronized void send(String topic, String msg) throws JMSException {
		try {
			Topic dest = getTopic(topic);
			TextMessage text = session.createTextMessage(msg);
			MessageProducer producer = getProducer(topic, dest);
			producer.send(dest, text);
			session.commit();
			tryCount = 0;
		} catch (Exception e) {
			LOG.warn("MessageProducer send error, ", e);
			if (tryCount <= 3) {
				init();
				++tryCount;
				send(topic, msg);
			}
		}
	}
	
	public void close() throws JMSException {
		if (session != null) session.close();
		if (connection != null) connection.close();
	}

}
