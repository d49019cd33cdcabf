/*
 * A JMX notification listener that writes each notification it receives to a log4j logger at info
 * level, with its type, message, source and sequence number; the handback object is ignored.
 */
package com.quanora.mbean.dil;

import javax.management.Notification;
import javax.management.NotificationListener;

import org.apache.log4j.Logger;

/**
 * Logs each notification that the DilServerManager MBean sends to DILJMXClient.
 */
public class ClientListener implements NotificationListener
{
	private static Logger log = Logger.getLogger(ClientListener.class.getName());

	public void handleNotification(Notification notification, Object handback)
	{
		log.info("Received notification: type=" + notification.getType() + ", message=" + notification.getMessage()
				+ ", source=" + notification.getSource() + ", sequence=" + notification.getSequenceNumber());
	}
}
