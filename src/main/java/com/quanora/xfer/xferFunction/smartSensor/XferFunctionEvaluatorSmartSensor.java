package com.quanora.xfer.xferFunction.smartSensor;

import com.quanora.util.math.MathUtilities;
import com.quanora.xfer.XferFunctionEvaluator;

/**
 * Linear smart sensor transfer function: the raw span of 2^sampleBits counts is mapped from the
 * first parameter value to the second, as Measurement.Linear maps it.
 */
public class XferFunctionEvaluatorSmartSensor implements XferFunctionEvaluator
{
	private XferDataSmartSensor data;

	public void setParameters(XferDataSmartSensor data)
	{
		// Must be called before xfer; until then data is null.
		this.data = data;
	}

	/**
	 * 12 bits from 0 to 100 with raw 2048 gives 2048.5 * 100 / 4096 = 50.012. The parameter
	 * difference is taken in int.
	 */
	public double xferUnrounded(int[] raw)
	{
		// (raw + 0.5) * (full - zero) / 2^bits + zero, the half-bit offset of Measurement.Linear
		return (raw[0] + 0.5) * (data.getParam1Map() - data.getParam0Map()) / Math.pow(2, data.getSampleBits())
				+ data.getParam0Map();
	}

	/**
	 * The unrounded value rounded to the rounding step; a step of 0 means no rounding.
	 */
	public double xfer(int[] raw)
	{
		// The step comes from the same parameters as the value.
		double value = xferUnrounded(raw);
		return data.getRoundingValue() == 0.0 ? value : MathUtilities.roundTo(value, data.getRoundingValue());
	}
}
