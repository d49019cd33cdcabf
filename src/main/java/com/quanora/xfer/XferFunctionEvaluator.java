package com.quanora.xfer;

import com.quanora.xfer.xferFunction.smartSensor.XferDataSmartSensor;

/**
 * Turns the raw counts of a sensor into a value, with the parameters last set on it.
 */
public interface XferFunctionEvaluator
{
	public void setParameters(XferDataSmartSensor data);

	/**
	 * The smart sensor evaluator reads only raw[0].
	 */
	public double xfer(int[] raw);
}
