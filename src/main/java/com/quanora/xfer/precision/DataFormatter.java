package com.quanora.xfer.precision;

import java.text.DecimalFormat;

/**
 * Value patterns and rounding steps of a sensor, index 0 for SI and 1 for US, and the formatting
 * of a value with the pattern of the chosen unit system (SI until setMode says otherwise).
 */
public class DataFormatter
{
	private final String[] valuePatterns;
	private final double[] roundingValues;
	/**
	 * Index into both arrays; 0 until setMode is called.
	 */
	private int index = 0;

	public DataFormatter(String[] valuePatterns, double[] roundingValues)
	{
		// The arrays are kept as given, not copied, so a caller's later changes show through.
		this.valuePatterns = valuePatterns;
		this.roundingValues = roundingValues;
	}

	public String[] getValuePatterns() { return valuePatterns; }

	public double[] getRoundingValues() { return roundingValues; }

	/** "si" (any case) picks the SI pattern, any other system the US one. */
	public void setMode(String unitSystem)
	{
		index = "si".equalsIgnoreCase(unitSystem) ? 0 : 1;
	}

	public String format(double value)
	{
		// A new DecimalFormat on each call, with the pattern of the current unit system.
		return new DecimalFormat(valuePatterns[index]).format(value);
	}
}
