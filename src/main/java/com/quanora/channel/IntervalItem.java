/*
 * Holds the timing settings for one logging interval: the seconds between logged values, the
 * seconds between samples, how many samples to take and a text label. The constructors differ only
 * in which values are passed, and the description is empty unless given.
 */
package com.quanora.channel;

public class IntervalItem 
{
	/**
	 * Sample count meaning no limit; the no-argument constructor uses it.
	 */
	public static final int LOGGING_TO_INFINITY = -1;
	
	private double m_dblLogIntervalSeconds;
	private double m_dblSampleIntervalSeconds;
	private int m_iSamplesToTake;
	private String m_strIntervalDescription;
	
	public IntervalItem()
	{
		// Default: log and sample every 15 seconds, with no sample limit.
		setLogIntervalSeconds(15);
		setSampleIntervalSeconds(15);
		setSamplesToTake(LOGGING_TO_INFINITY);
		setIntervalDescription("");
	}
	
	public IntervalItem(double dblIntervalSeconds, int iSamples)
	{
		setLogIntervalSeconds(dblIntervalSeconds);
		// The sampling interval copies the logging interval, so (60, 10) logs and samples every 60
		// seconds for 10 samples.
		setSampleIntervalSeconds(dblIntervalSeconds);
		setSamplesToTake(iSamples);
		setIntervalDescription("");
	}
	
	public IntervalItem(double dblIntervalSeconds, double dblSamplingSeconds, int iSamples)
	{
		setLogIntervalSeconds(dblIntervalSeconds);
		setSampleIntervalSeconds(dblSamplingSeconds);
		setSamplesToTake(iSamples);
		setIntervalDescription("");
	}
	
	public IntervalItem(double dblIntervalSeconds, int iSamples, String strDescription)
	{
		setLogIntervalSeconds(dblIntervalSeconds);
		setSampleIntervalSeconds(dblIntervalSeconds);
		setSamplesToTake(iSamples);
		setIntervalDescription(strDescription);
	}

	public double getLogIntervalSeconds() 
	{
		return m_dblLogIntervalSeconds;
	}

	public void setLogIntervalSeconds(double dblIntervalSeconds) 
	{
		m_dblLogIntervalSeconds = dblIntervalSeconds;
	}

	public int getSamplesToTake() 
	{
		return m_iSamplesToTake;
	}

	public void setSamplesToTake(int iSamplesToTake) 
	{
		m_iSamplesToTake = iSamplesToTake;
	}

	public double getSampleIntervalSeconds() 
	{
		return m_dblSampleIntervalSeconds;
	}

	public void setSampleIntervalSeconds(double dblIntervalSeconds) 
	{
		m_dblSampleIntervalSeconds = dblIntervalSeconds;
	}

	public String getIntervalDescription() 
	{
		return m_strIntervalDescription;
	}

	public void setIntervalDescription(String strIntervalDescription) 
	{
		this.m_strIntervalDescription = strIntervalDescription;
	}
}
