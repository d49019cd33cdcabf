/*
 * Lists the server operations and counters that the JMX client reaches through its typed proxy.
 */
package com.quanora.mbean.dil;

public interface DilServerManagerMBean
{
	public void stop();
    public void kill();
	public String getServerStatus();
	public int getSessionCount();
	public int getTcpSessionCount();
	public int getUdpSessionCount();
	public int getDeviceProcessorThreadCount();
	public String getManagedSessionsByDescendingCreationDate();
}
