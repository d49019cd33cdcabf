package com.quanora.xfer.scaling;

/**
 * User scaling of a series: scaled = slope * value + offset, from a multiplier and offset or from
 * the real range mapped onto the scaled range.
 */
public class ScalingConverter
{
	private double slope;
	private double offset;

	public ScalingConverter(double multiplier, double offset)
	{
		this.slope = multiplier;
		this.offset = offset;
	}

	public ScalingConverter(Double realLow, Double realHigh, Double scaledLow, Double scaledHigh)
	{
		// Real 0..10 onto scaled 0..100 gives slope 10 and offset 0. Equal real bounds divide by
		// zero.
		this.slope = (scaledHigh - scaledLow) / (realHigh - realLow);
		this.offset = scaledLow - slope * realLow;
	}

	public double scale(double value)
	{
		return slope * value + offset;
	}

	public Double unscale(Double scaled)
	{
		// A slope of 0 gives an infinite or NaN result.
		return (scaled - offset) / slope;
	}

	public double getSlope()
	{
		return slope;
	}

	/**
	 * Only the offset changes; the slope stays as built.
	 */
	public void setOffset(double offset)
	{
		this.offset = offset;
	}
}
