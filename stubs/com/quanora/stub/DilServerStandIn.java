/*
 * STAND-IN for the DIL (device-interface) server. The real DIL server is a remote program that drives
 * the devices; it is not part of this library and is not rebuilt here. This plain stand-in only serves
 * its management MBean (DilServerManagerMBean) over JMX/RMI so that DILJMXClient can be run and tested:
 * service:jmx:rmi:///jndi/rmi://<host>:<port>/jmxrmi, a user and password checked on connect, a status
 * that follows stop() and kill(), and a notification on each change of state. It drives no device.
 *
 * Start by hand: java -cp "target/classes:target/test-classes:target/dependency/*" \
 *                     com.quanora.stub.DilServerStandIn <port> <user> <password>
 */
package com.quanora.stub;

import java.lang.management.ManagementFactory;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

import javax.management.AttributeChangeNotification;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;
import javax.management.StandardEmitterMBean;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXPrincipal;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

import com.quanora.mbean.dil.DilServerManagerMBean;

public class DilServerStandIn implements DilServerManagerMBean
{
	public static final String OBJECT_NAME = "com.quanora.aurora.dil.jmx:type=DilServerManager,name=DilServerManager";

	private final NotificationBroadcasterSupport emitter = new NotificationBroadcasterSupport();
	private final ObjectName name;
	private final Registry registry;
	private final JMXConnectorServer connector;
	private volatile String status = "RUNNING";
	private long sequence = 0;

	public DilServerStandIn(int port, final String user, final String password) throws Exception
	{
		name = new ObjectName(OBJECT_NAME);
		MBeanServer mbs = MBeanServerFactory.newMBeanServer();
		mbs.registerMBean(new StandardEmitterMBean(this, DilServerManagerMBean.class, emitter), name);
		registry = LocateRegistry.createRegistry(port);
		Map<String, Object> env = new HashMap<String, Object>();
		env.put(JMXConnectorServer.AUTHENTICATOR, new JMXAuthenticator()
		{
			public Subject authenticate(Object credentials)
			{
				if (!(credentials instanceof String[]) || ((String[]) credentials).length != 2
						|| !user.equals(((String[]) credentials)[0]) || !password.equals(((String[]) credentials)[1]))
					throw new SecurityException("Bad user or password");
				Subject subject = new Subject();
				subject.getPrincipals().add(new JMXPrincipal(user));
				return subject;
			}
		});
		connector = JMXConnectorServerFactory.newJMXConnectorServer(
				new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi"), env, mbs);
		connector.start();
	}

	public void shutdown() throws Exception
	{
		connector.stop();
		UnicastRemoteObject.unexportObject(registry, true);
	}

	private synchronized void changeStatus(String newStatus)
	{
		String old = status;
		status = newStatus;
		emitter.sendNotification(new AttributeChangeNotification(name, ++sequence, System.currentTimeMillis(),
				"Server status changed", "ServerStatus", "java.lang.String", old, newStatus));
	}

	public void stop() { changeStatus("STOPPED"); }
	public void kill() { changeStatus("KILLED"); }
	public String getServerStatus() { return status; }
	public int getSessionCount() { return 0; }
	public int getTcpSessionCount() { return 0; }
	public int getUdpSessionCount() { return 0; }
	public int getDeviceProcessorThreadCount() { return 0; }
	public String getManagedSessionsByDescendingCreationDate() { return ""; }

	public static void main(String[] args) throws Exception
	{
		if (args.length != 3)
		{
			System.err.println("usage: DilServerStandIn <port> <user> <password>");
			System.exit(2);
		}
		new DilServerStandIn(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("DIL server stand-in listening on port " + args[0] + " (" + ManagementFactory.getRuntimeMXBean().getName() + ")");
		Thread.sleep(Long.MAX_VALUE);
	}
}
