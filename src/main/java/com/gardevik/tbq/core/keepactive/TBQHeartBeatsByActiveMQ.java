/*
 * Tracks client sessions by listening to ActiveMQ advisory messages about consumers of the
 * com.gardevik.tbq topic. When a consumer appears, its connection id is mapped to its client id
 * and the client is logged in through TBQClientSessionManager. When a consumer is removed, the
 * client id is looked up by connection id and logged out.
 */
package com.gardevik.tbq.core.keepactive;

import com.gardevik.tbq.core.session.TBQClientSessionManager;

import java.util.concurrent.ConcurrentHashMap;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.Topic;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQMessage;
import org.apache.activemq.command.CommandTypes;
import org.apache.activemq.command.ConsumerId;
import org.apache.activemq.command.ConsumerInfo;
import org.apache.activemq.command.DataStructure;
import org.apache.activemq.command.RemoveInfo;

public class TBQHeartBeatsByActiveMQ extends TBQHeartBeats {
	
	/**
	 * Static and concurrent because the listener callback runs on the connection's delivery thread
	 * rather than the constructing thread.
	 */
	private static ConcurrentHashMap<String, String> id_client =
			new ConcurrentHashMap<String, String>();
	
	ConnectionFactory connectionFactory;
	Connection connection = null;
	Session session;
	
	public TBQHeartBeatsByActiveMQ(String url) throws JMSException {
		connectionFactory = new ActiveMQConnectionFactory(null, null, url);
		connection = connectionFactory.createConnection();
		connection.start();
		// Not transacted and set to auto-acknowledge, so each advisory is acknowledged as soon as
		// the listener returns.
		session = connection.createSession(Boolean.FALSE, Session.AUTO_ACKNOWLEDGE);
		Topic destination = session.createTopic("ActiveMQ.Advisory.Consumer.Topic.com.gardevik.tbq");
		MessageConsumer consumer = session.createConsumer(destination);
		// advisory messages report clients subscribing to and leaving the topic
		consumer.setMessageListener(new MessageListener() {
			public void onMessage(Message message) {
				ActiveMQMessage msg = (ActiveMQMessage) message;
				DataStructure ds = msg.getDataStructure();
				if (ds != null) {
					switch (ds.getDataStructureType()) {
					case CommandTypes.CONSUMER_INFO:
						ConsumerInfo info = (ConsumerInfo) ds;
						String clientId = info.getClientId();
						// Keyed by connection id because that is the id a later RemoveInfo
						// carries, which lets login and logout be matched.
						String id = info.getConsumerId().getConnectionId();
						id_client.put(id, clientId);
						TBQClientSessionManager.getInstance().login(clientId, id);
						break;
					case CommandTypes.REMOVE_INFO:
						RemoveInfo removeInfo = (RemoveInfo) ds;
						ConsumerId consumerId = (ConsumerId) removeInfo.getObjectId();
						String connId = consumerId.getConnectionId();
						// This gives null for a connection never seen in a CONSUMER_INFO advisory,
						// and that null is passed to logout.
						clientId = id_client.get(connId);
						TBQClientSessionManager.getInstance().logout(clientId);
						break;
					default: break;
					}
				}
			}});
	}
	
	public synchronized void check() {
		
	}

	@Override
	public void close() throws Exception {
		// Closing the session before the connection ends the advisory listener first.
		if (session != null) session.close();
		if (connection != null) connection.close();
	}

}
