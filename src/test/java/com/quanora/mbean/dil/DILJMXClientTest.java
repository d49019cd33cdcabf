/*
 * Tests DILJMXClient against a DilServerStandIn, which serves its management MBean over JMX/RMI
 * and checks a user and password on connect. A new server is started on a free port before each
 * test and shut down after it. One test drives the status through stop and kill. The other expects
 * a wrong password to fail.
 */
package com.quanora.mbean.dil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.quanora.stub.DilServerStandIn;

public class DILJMXClientTest
{
	private DilServerStandIn server;
	private int port;

	@Before
	public void startServer() throws Exception
	{
		// Port 0 lets the OS choose a free port; the socket closes at the end of the block so the
		// server can create its RMI registry on that port.
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		server = new DilServerStandIn(port, "admin", "secret");
	}

	@After
	public void stopServer() throws Exception
	{
		// Stops the JMX connector and unexports the RMI registry, so the next test can create its
		// own registry in the same JVM.
		server.shutdown();
	}

	@Test
	public void remoteControlOfTheServer() throws Exception
	{
		DILJMXClient client = new DILJMXClient();
		client.connect("localhost", port, "admin", "secret");
		assertEquals("RUNNING", client.getStatus());
		// Each call changes the status the server reports: stop() gives STOPPED and kill() then
		// gives KILLED.
		client.stopServer();
		assertEquals("STOPPED", client.getStatus());
		client.killServer();
		assertEquals("KILLED", client.getStatus());
		client.close();
	}

	@Test
	public void wrongPasswordIsRefused()
	{
		try
		{
			// The server's authenticator throws for any user and password other than the
			// configured pair, and connect surfaces that as an exception with message
			// CONNECT_FAILED.
			new DILJMXClient().connect("localhost", port, "admin", "wrong");
			fail("connected with a wrong password");
		}
		catch (Exception e)
		{
			assertEquals("CONNECT_FAILED", e.getMessage());
		}
	}
}
