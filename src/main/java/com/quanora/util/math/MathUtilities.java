package com.quanora.util.math;

public class MathUtilities
{
	private MathUtilities() {}

	/** Rounds half up to the nearest multiple of nearest: 3.14159 to 0.01 gives 3.14. */
	public static double roundTo(double value, double nearest)
	{
		// Math.round takes halves toward positive infinity, so -2.5 to 1 gives -2.
		return Math.round(value * (1 / nearest)) / (1 / nearest);
	}
}
