/*
 * Covers the xfer rules. It checks how PrecisionUtilities derives decimal places from sample bits
 * and range, and the SI and US patterns and rounding steps it builds. It checks slope-offset and
 * two-point ScalingConverter with its inverse, and per-type unit converters in both directions. It
 * also checks the smart-sensor transfer function from FactorySmartSensor with and without
 * rounding.
 */
package com.quanora.xfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.quanora.xfer.precision.DataFormatter;
import com.quanora.xfer.precision.PrecisionUtilities;
import com.quanora.xfer.scaling.ScalingConverter;
import com.quanora.xfer.unitconversion.UnitConverterFactory;
import com.quanora.xfer.unitconversion.converter.UnitConverter;
import com.quanora.xfer.xferFunction.smartSensor.FactorySmartSensor;
import com.quanora.xfer.xferFunction.smartSensor.XferDataSmartSensor;
import com.quanora.xfer.xferFunction.smartSensor.XferFunctionEvaluatorSmartSensor;

public class XferRulesTest
{
	@Test
	public void precisionFromBitsAndRange()
	{
		// The step is range / 2^bits: 100 / 4096 ≈ 0.0244 gives 2 decimals, 100 / 256 ≈ 0.39 gives
		// 1, and 100 / 65536 ≈ 0.0015 gives 3.
		assertEquals(2, PrecisionUtilities.calculateBasePrecision(12, 0, 100));
		assertEquals(1, PrecisionUtilities.calculateBasePrecision(8, 0, 100));
		assertEquals(3, PrecisionUtilities.calculateBasePrecision(16, 0, 100));
		// A step of 100000 / 4096 ≈ 24.4 gives -1, rounding to tens. A step of 5000 / 1024 ≈ 4.9
		// gives 0, and so does an empty range such as 5..5.
		assertEquals(-1, PrecisionUtilities.calculateBasePrecision(12, 0, 100000));
		assertEquals(0, PrecisionUtilities.calculateBasePrecision(10, 0, 5000));
		assertEquals(0, PrecisionUtilities.calculateBasePrecision(12, 5, 5));
		assertEquals(0, PrecisionUtilities.calculateScaledTotalizablePrecision(2, 100));
		assertEquals(4, PrecisionUtilities.calculateScaledTotalizablePrecision(2, -0.05));
	}

	@Test
	public void patternsAndRoundingStepsForSiAndUs()
	{
		// SI precision 2 and US precision 1 give two- and one-decimal patterns. format uses the SI
		// pattern until setMode switches it, and mode names match regardless of case.
		DataFormatter df = PrecisionUtilities.createValuePattAndRoundingVal(2, 1);
		assertArrayEquals(new String[] {"#,##0.00;-#,##0.00", "#,##0.0;-#,##0.0"}, df.getValuePatterns());
		assertArrayEquals(new double[] {0.01, 0.1}, df.getRoundingValues(), 1e-12);
		assertEquals("1,234.50", df.format(1234.5));
		df.setMode("US");
		assertEquals("-1,234.5", df.format(-1234.5));
		df.setMode("si");
		assertEquals("0.25", df.format(0.25));
	}

	@Test
	public void slopeOffsetAndTwoPointScalingAndTheirInverse()
	{
		// Slope 2.5 and offset -10 give 10 * 2.5 - 10 = 15, which unscale reverses; with offset 0
		// the same input gives 25.
		ScalingConverter sc = new ScalingConverter(2.5, -10);
		assertEquals(15.0, sc.scale(10), 1e-9);
		assertEquals(10.0, sc.unscale(15.0), 1e-9);
		assertEquals(2.5, sc.getSlope(), 1e-12);
		sc.setOffset(0.0);
		assertEquals(25.0, sc.scale(10), 1e-9);

		// Maps the two points 4..20 onto 0..100 with slope 100 / 16 = 6.25, so 12 gives (12 - 4) *
		// 6.25 = 50 and unscale(100) gives back 20.
		ScalingConverter range = new ScalingConverter(4.0, 20.0, 0.0, 100.0);
		assertEquals(0.0, range.scale(4), 1e-9);
		assertEquals(50.0, range.scale(12), 1e-9);
		assertEquals(6.25, range.getSlope(), 1e-12);
		assertEquals(20.0, range.unscale(100.0), 1e-9);
	}

	@Test
	public void unitConversionsBothWays()
	{
		// Each row pairs an SI value with its default US value, e.g. 20 °C = 68 °F and 25.4 mm = 1
		// in, checked in both directions.
		double[][] cases = { // SI value, US value
				{20, 68}, {10, 22.369362920544}, {25.4, 1}, {1013.25, 29.921255}, {1, 3.280839895}};
		String[] types = {"Temperature", "Wind Speed", "Rain", "Barometric Pressure", "Water Level"};
		for (int i = 0; i < types.length; i++)
		{
			UnitConverter uc = UnitConverterFactory.createUnitConverter(types[i]);
			assertEquals(types[i], cases[i][1], uc.convertToDefaultUS(cases[i][0]), 1e-5);
			assertEquals(types[i], cases[i][0], uc.convertToDefaultSI(cases[i][1]), 1e-4);
		}
		// Dew Point converts like temperature, 0 giving 32, and RH passes unchanged; a null type
		// throws.
		assertEquals(32.0, UnitConverterFactory.createUnitConverter("Dew Point").convertToDefaultUS(0), 1e-9);
		assertEquals(45.5, UnitConverterFactory.createUnitConverter("RH").convertToDefaultUS(45.5), 0);
		try
		{
			UnitConverterFactory.createUnitConverter(null);
			fail("a sensor without a type has no converter");
		}
		catch (RuntimeException expected)
		{
		}
	}

	@Test
	public void transferFunctionOverItsRawSpanWithAndWithoutRounding()
	{
		XferFunctionEvaluator evaluator = new FactorySmartSensor().getXferFunctionEvaluator();
		// Maps the 12-bit counts onto -40..125, a span of 165, rounded to 0.01.
		evaluator.setParameters(new XferDataSmartSensor.Builder().sampleBits((byte) 12).param0Map(-40).param1Map(125)
				.roundingValue(0.01).build());
		// (2048 + 0.5) * 165 / 4096 - 40 = 42.5201...
		assertEquals(42.52, evaluator.xfer(new int[] {2048}), 1e-9);
		// xferUnrounded, reached through the concrete evaluator class, returns the value before
		// rounding.
		assertEquals(42.520141601, ((XferFunctionEvaluatorSmartSensor) evaluator).xferUnrounded(new int[] {2048}), 1e-8);
		// The same evaluator takes new parameters. A rounding value of 0.0 leaves results
		// unrounded, so count 0 gives exactly 0.5 * 100 / 4096.
		evaluator.setParameters(new XferDataSmartSensor.Builder().sampleBits((byte) 12).param0Map(0).param1Map(100)
				.roundingValue(0.0).build());
		assertEquals(0.5 * 100 / 4096, evaluator.xfer(new int[] {0}), 1e-12);
	}
}
