package com.quanora.xfer.xferFunction.smartSensor;

import com.quanora.xfer.XferFunctionEvaluator;

/**
 * Hands out smart sensor transfer function evaluators, a new one on each call.
 */
public class FactorySmartSensor
{
	public XferFunctionEvaluator getXferFunctionEvaluator()
	{
		// A new evaluator each call, since each holds the parameters last set on it.
		return new XferFunctionEvaluatorSmartSensor();
	}
}
