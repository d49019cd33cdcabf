/*
 * Opens a JMX connection over RMI using a username and password, builds a typed proxy for the
 * server-manager MBean at a fixed object name, and registers a listener for all of its
 * notifications. The kill, stop and status calls all go through that proxy, so connect must
 * succeed first. If a call fails with an EOFException as the cause of the wrapped remote error, it
 * is logged and treated as the server going away; any other wrapped error is rethrown. close
 * releases the connector.
 */
package com.quanora.mbean.dil;

import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.HashMap;
import java.util.Map;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.NotificationFilter;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.log4j.Logger;

public class DILJMXClient
{
	private static Logger log = null;
    private JMXConnector jmxc;
    private DilServerManagerMBean mBeanProxy;

    public DILJMXClient()
    {
    	log = Logger.getLogger(this.getClass().getName());
    }
    
    public void connect(String host, Integer port, String user, String password) throws Exception
    {
        String urlPath = "/jndi/rmi://" + host + ":" + port + "/jmxrmi";
        // Cleared first so that the null check after the try reflects only this attempt.
        mBeanProxy = null;
        
        try
        {
            // The URL's own host and port are left empty and zero; the endpoint is named in the
            // JNDI path instead.
            JMXServiceURL url =
                new JMXServiceURL("rmi", "", 0, urlPath);
            Map<String,String[]> env = new HashMap<String,String[]>();
            String[] credentials = new String[] {user, password};         
            // The credentials are stored as the user followed by the password, under the standard
            // JMX remote credentials key.
            env.put("jmx.remote.credentials", credentials);
            jmxc = JMXConnectorFactory.connect(url, env);

            ClientListener listener = new ClientListener();
            MBeanServerConnection mbsc = jmxc.getMBeanServerConnection();
            ObjectName mbeanName = new ObjectName("com.quanora.aurora.dil.jmx:type=DilServerManager,name=DilServerManager");
            mBeanProxy = JMX.newMBeanProxy(mbsc, mbeanName, DilServerManagerMBean.class);
    
            // Register the listener with the MBean server for all notifications.
            NotificationFilter filter = null;
            Object handback = null;
            // A null filter and a null handback mean the listener receives every notification,
            // with no context object.
            mbsc.addNotificationListener(mbeanName, listener, filter, handback);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // A null proxy means the connection or the proxy could not be made; any open connector is
        // closed before failing.
        if (mBeanProxy == null)
        {
        	close();
        	throw new Exception ("CONNECT_FAILED");
        }
    }

    /**
     * Skips a connector that was never created; an IOException is printed, not thrown.
     */
    public void close()
    {
        try
        {
			if (jmxc != null)
				jmxc.close();
		}
        catch (IOException e)
        {
			e.printStackTrace();
		}
    }

    /**
     * Proxy methods declare no IOException, so remote I/O failures arrive wrapped in
     * UndeclaredThrowableException.
     */
    public void killServer()
    {
        try
        {
			mBeanProxy.kill();
        }
       	catch (UndeclaredThrowableException e)
       	{
       		Throwable undeclaredThrowable = e.getUndeclaredThrowable();
       		// Tests the cause of the wrapped throwable, one level down, for EOFException; anything
       		// else is rethrown unchanged.
       		if ((undeclaredThrowable != null &&  undeclaredThrowable.getCause() != null && undeclaredThrowable.getCause() instanceof EOFException))
       			log.info("Server killed.");
       		else
       			throw e;
       	}
    }

    public void stopServer()
    {
        try
        {
			mBeanProxy.stop();
        }
       	catch (UndeclaredThrowableException e)
       	{
       		Throwable undeclaredThrowable = e.getUndeclaredThrowable();
       		if ((undeclaredThrowable != null &&  undeclaredThrowable.getCause() != null && undeclaredThrowable.getCause() instanceof EOFException))
       			log.info("Server stopped.");
       		else
       			throw e;
       	}
    }

    /**
     * Returns null when the call ends with the EOFException case rather than a reply.
     */
    public String getStatus()
    {
    	String status = null;
    	
    	try
    	{
    		status = mBeanProxy.getServerStatus();
        }
       	catch (UndeclaredThrowableException e)
       	{
       		Throwable undeclaredThrowable = e.getUndeclaredThrowable();
       		if ((undeclaredThrowable != null &&  undeclaredThrowable.getCause() != null && undeclaredThrowable.getCause() instanceof EOFException))
       			log.info("Server stopped.");
       		else
       			throw e;
       	}
    	
    	return status;
    }
}
