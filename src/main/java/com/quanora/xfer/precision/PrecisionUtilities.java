package com.quanora.xfer.precision;

/**
 * Display precision of sensor values: decimal places from the raw resolution, and the patterns and
 * rounding steps that go with them.
 */
public class PrecisionUtilities
{
	private PrecisionUtilities() {}

	/**
	 * Decimal places needed to show one raw step of 2^bitSize steps over min..max, as
	 * Measurement.calculateBasePrecision finds them: 12 bits over 0..100 gives 2.
	 */
	public static int calculateBasePrecision(int bitSize, double min, double max)
	{
		// 12 bits over 0..100 gives 100 / 4096 = 0.0244.
		double delta = Math.abs((max - min) / Math.pow(2.0d, bitSize));
		if (delta == 0 || Double.isNaN(delta) || Double.isInfinite(delta))
			return 0;
		// log10(0.0244) = -1.61, floor -2, negated 2. A delta of 20 gives -1.
		int precision = (int) -Math.floor(Math.log10(delta));
		return delta < 1.0 ? Math.max(precision, 1) : precision;
	}

	/**
	 * Precision of a scaled totalizable series: the unscaled precision less the power of ten of the
	 * slope, so a slope of 100 takes two decimals off and 0.01 adds two.
	 */
	public static int calculateScaledTotalizablePrecision(int precision, double slope)
	{
		if (slope == 0)
			return precision;
		// A slope of 50 has log10 1.7, floor 1, so it takes one decimal off. A negative slope
		// counts by its size.
		return precision - (int) Math.floor(Math.log10(Math.abs(slope)));
	}

	/**
	 * Patterns "#,##0." plus one zero per decimal place and rounding steps 10^-precision, index 0
	 * for SI and 1 for US, as Measurement.createValuePattAndRoundingVal builds them.
	 */
	public static DataFormatter createValuePattAndRoundingVal(int siPrecision, int usPrecision)
	{
		int[] precisions = {siPrecision, usPrecision};
		String[] patterns = new String[2];
		double[] rounding = new double[2];
		for (int u = 0; u < 2; u++)
		{
			String patt = "#,##0.";
			// A precision of 0 or less adds no zeros. The pattern ends in "." and DecimalFormat
			// then keeps the decimal point.
			for (int i = 0; i < precisions[u]; i++)
				patt = patt + "0";
			// Precision 2 gives "#,##0.00;-#,##0.00" and a rounding step of 0.01.
			patterns[u] = patt + ";-" + patt;
			rounding[u] = 1 / Math.pow(10, precisions[u]);
		}
		return new DataFormatter(patterns, rounding);
	}
}
