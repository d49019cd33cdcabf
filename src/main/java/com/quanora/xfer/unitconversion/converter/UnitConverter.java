package com.quanora.xfer.unitconversion.converter;

/**
 * Converts between the SI unit of a measurement type and its default US unit:
 * us = si * factor + offset.
 */
public class UnitConverter
{
	private final double factor;
	private final double offset;

	public UnitConverter(double factor, double offset)
	{
		this.factor = factor;
		this.offset = offset;
	}

	public double convertToDefaultUS(double si)
	{
		return si * factor + offset;
	}

	public double convertToDefaultSI(double us)
	{
		// The inverse of convertToDefaultUS: 68 with factor 1.8 and offset 32 gives 20.
		return (us - offset) / factor;
	}
}
