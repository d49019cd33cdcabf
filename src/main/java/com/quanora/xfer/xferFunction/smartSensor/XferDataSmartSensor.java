/*
 * Holds the settings of a smart sensor's transfer function, filled only through the nested Builder
 * because the constructor is private. Only sample bits, the two parameter maps and the rounding
 * value have getters, and they are what the linear evaluator reads.
 */
package com.quanora.xfer.xferFunction.smartSensor;

/**
 * The tag configuration of a smart sensor that its transfer function evaluator works from.
 */
public class XferDataSmartSensor
{
	/**
	 * Fields stay zero or false until the builder sets them, so an unset roundingValue of 0 means
	 * no rounding to the evaluator and an unset sampleBits gives a span of one count.
	 */
	private byte sampleBits;
	private int param0Map;
	private int param1Map;
	private byte preConverter;
	private byte postConvert;
	private boolean nativeUnits;
	private int curRawHigh;
	private int curRawLow;
	private int voltRawHigh;
	private int voltRawLow;
	private byte paramBytes;
	private double roundingValue;

	private XferDataSmartSensor() {}

	public byte getSampleBits() { return sampleBits; }
	public int getParam0Map() { return param0Map; }
	public int getParam1Map() { return param1Map; }
	public double getRoundingValue() { return roundingValue; }

	public static class Builder
	{
		/**
		 * One instance per Builder: build returns it rather than a copy, so setters called after
		 * build change the object already returned.
		 */
		private final XferDataSmartSensor data = new XferDataSmartSensor();

		public Builder sampleBits(byte v) { data.sampleBits = v; return this; }
		public Builder param0Map(int v) { data.param0Map = v; return this; }
		public Builder param1Map(int v) { data.param1Map = v; return this; }
		public Builder preConverter(byte v) { data.preConverter = v; return this; }
		public Builder postConvert(byte v) { data.postConvert = v; return this; }
		public Builder nativeUnits(boolean v) { data.nativeUnits = v; return this; }
		public Builder curRawHigh(int v) { data.curRawHigh = v; return this; }
		public Builder curRawLow(int v) { data.curRawLow = v; return this; }
		public Builder voltRawHigh(int v) { data.voltRawHigh = v; return this; }
		public Builder voltRawLow(int v) { data.voltRawLow = v; return this; }
		public Builder paramBytes(byte v) { data.paramBytes = v; return this; }
		public Builder roundingValue(double v) { data.roundingValue = v; return this; }

		public XferDataSmartSensor build() { return data; }
	}
}
