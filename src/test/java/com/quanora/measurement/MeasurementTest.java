/*
 * Exercises the measurement layer. It checks how MeasurementFactory picks a conversion class from
 * a sensor's type, product code and scaled flag, for both aurora and dw entities. It checks
 * raw-count conversions and their inverse on MeasurementH21 and its subclasses, and the rounding
 * patterns derived from the count step. It also checks the display settings Measurement.populate
 * takes from either entity kind, plus MeasurementUtilities channel types and serial formatting.
 */
package com.quanora.measurement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.quanora.Fixtures;
import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.MeasurementTypes;
import com.quanora.aurora.entity.Products;
import com.quanora.aurora.entity.Sensors;
import com.quanora.dw.entity.MeasurementType;
import com.quanora.dw.entity.Product;
import com.quanora.dw.entity.Sensor;
import com.quanora.dw.entity.UnitOfMeasure;

public class MeasurementTest
{
	/**
	 * Builds an aurora Sensors holding just a measurement type name and a product code.
	 */
	private static Sensors sensor(String type, String productCode)
	{
		MeasurementTypes t = new MeasurementTypes();
		t.setMeasurementType(type);
		Products p = new Products();
		p.setProductCode(productCode);
		Sensors s = new Sensors();
		s.setMeasurementTypeId(t);
		s.setProductId(p);
		return s;
	}

	/**
	 * In the dw entities the type is reached through the sensor's default unit of measure, and the
	 * scaled flag sits on the sensor itself.
	 */
	private static Sensor dwSensor(String type, String productCode, boolean scaled)
	{
		MeasurementType t = new MeasurementType();
		t.setMeasurementTypeName(type);
		UnitOfMeasure u = new UnitOfMeasure();
		u.setMeasurementType(t);
		Product p = new Product();
		p.setProductCode(productCode);
		Sensor s = new Sensor();
		s.setDefaultUnit(u);
		s.setProduct(p);
		s.setScaled(scaled);
		return s;
	}

	@Test
	public void choosingTheConversionOfASensor()
	{
		// Unscaled, the class follows type and product, e.g. RH on S-THB-M002 gives RH_HWS and
		// Gust Speed on S-WSB-M003 gives WindWSB_HWS.
		assertEquals(RH_HWS.class, MeasurementFactory.createForSensor(sensor("RH", "S-THB-M002"), false).getClass());
		assertEquals(Temp_Thermistor.class, MeasurementFactory.createForSensor(sensor("Temperature", "MX-TEMP"), false).getClass());
		// Scaled sensors get plain MeasurementH21 whatever the type or product, in both factory
		// methods.
		assertEquals(MeasurementH21.class, MeasurementFactory.createForSensor(sensor("RH", "S-THB-M002"), true).getClass());
		assertEquals(WindWSB_HWS.class, MeasurementFactory.createForSensor(sensor("Gust Speed", "S-WSB-M003"), false).getClass());
		assertEquals(DewPoint_HWS.class, MeasurementFactory.createForDWSensor(dwSensor("Dew Point", "S-THB-M002", false)).getClass());
		assertEquals(MeasurementH21.class, MeasurementFactory.createForDWSensor(dwSensor("Dew Point", "S-THB-M002", true)).getClass());
		assertEquals(MeasurementH21.class, MeasurementFactory.createForSensor(sensor("Gust Speed", "S-XYZ"), true).getClass());
		assertEquals(MeasurementH21.class, MeasurementFactory.createForDWSensor(dwSensor("Gust Speed", "S-XYZ", true)).getClass());
		try
		{
			// Gust Speed on an unrecognized product without scaling has no conversion class, so
			// the factory must throw.
			MeasurementFactory.createForSensor(sensor("Gust Speed", "S-XYZ"), false);
			fail("unknown gust speed product");
		}
		catch (RuntimeException expected)
		{
		}
	}

	/** A 12-bit linear sensor from low to high, rounding to 0.01. */
	private static MeasurementH21 linear(MeasurementH21 m, int low, int high)
	{
		m.setSampleBits((byte) 12);
		m.setFirstParam(low);
		m.setSecondParam(high);
		m.setLowLimit(low);
		m.setHighLimit(high);
		m.setNumDecPlaces(0.01);
		return m;
	}

	@Test
	public void rawCountsToValues()
	{
		MeasurementH21 m = linear(new MeasurementH21(), 0, 100);
		// Count 2048 is taken at its midpoint, (2048 + 0.5) * 100 / 4096 = 50.012..., which rounds
		// to 50.01 at the 0.01 step; XferUnrounded returns it before rounding.
		assertEquals(50.01, m.Xfer(new int[] {2048}), 1e-9);
		assertEquals(2048.5 * 100 / 4096, m.XferUnrounded(new int[] {2048}), 1e-12);
		// revXfer maps a value back to a count, 50.0 giving 2048, and returns Integer.MIN_VALUE
		// for NaN.
		assertEquals(2048, m.revXfer(50.0));
		assertEquals(Integer.MIN_VALUE, m.revXfer(Double.NaN));

		// Over -10..110, count 0 would give 0.5 * 120 / 4096 - 10 = -9.985, yet RH_HWS reads 1.0.
		// Count 4095 would give 109.985 and reads 100.0. Mid-range 2048 gives 50.0146, which
		// rounds to 50.01.
		RH_HWS rh = (RH_HWS) linear(new RH_HWS(), -10, 110);
		assertEquals(1.0, rh.Xfer(new int[] {0}), 0);
		assertEquals(100.0, rh.Xfer(new int[] {4095}), 0);
		assertEquals(50.01, rh.Xfer(new int[] {2048}), 1e-9);

		Voltage_FlexBattery flex = new Voltage_FlexBattery();
		flex.setNumDecPlaces(0.01);
		// 3.4175 rounds to 3.42 at the 0.01 step set above.
		assertEquals(3.42, flex.Xfer(new int[] {30}), 1e-9); // 30 * 0.10725 + 0.2
		assertEquals(0.604, new Voltage_PipeBattery().Xfer(new int[] {100}), 1e-9); // 100 * 0.02414 / 4
		assertEquals(-0.4737095406, new WaterContent2_HWS().Xfer(new int[] {0}), 1e-12);

		// Combines a -40..100 temperature channel with a 0..100 RH channel; the raw counts for 20
		// and 50 come from revXfer on matching conversions.
		DewPoint_HWS dew = new DewPoint_HWS(linear(new MeasurementH21(), -40, 100), linear(new MeasurementH21(), 0, 100));
		dew.setNumDecPlaces(0.01);
		int t20 = linear(new MeasurementH21(), -40, 100).revXfer(20.0);
		int rh50 = linear(new MeasurementH21(), 0, 100).revXfer(50.0);
		// 20 °C at 50 % RH gives a dew point near 9.27; the 0.02 tolerance absorbs count
		// quantization.
		assertEquals(9.27, dew.Xfer(new int[] {t20, rh50}), 0.02);
		// Count 4094 on either channel makes the result -888.88.
		assertEquals(-888.88, dew.Xfer(new int[] {4094, rh50}), 0);
		assertEquals(-888.88, dew.Xfer(new int[] {t20, 4094}), 0);
	}

	@Test
	public void roundingPatternsFromTheMidRangeStep()
	{
		// 819200 / 4096 = 200, so the pattern has no decimals and the rounding value is 100. In
		// contrast, 100 / 4096 ≈ 0.0244 below gives three decimals and 0.001.
		MeasurementH21 m = linear(new MeasurementH21(), 0, 819200); // a step of 200
		// Fills m_strAllValuePatterns and the rounding values that are read next.
		m.calculateRoundingPatterns();
		assertArrayEquals(new String[] {"#,##0;-#,##0"}, m.m_strAllValuePatterns);
		assertArrayEquals(new double[] {100}, m.getRoundingValues(), 1e-9);
		m = linear(new MeasurementH21(), 0, 100); // a step of 0.0244
		m.calculateRoundingPatterns();
		assertArrayEquals(new String[] {"#,##0.000;-#,##0.000"}, m.m_strAllValuePatterns);
		assertArrayEquals(new double[] {0.001}, m.getRoundingValues(), 1e-12);
	}

	@Test
	public void displaySettingsOfASensor()
	{
		// A 12-bit S-TMB-M002 temperature product over -40..100 with units °C and °F;
		// populateConversionCoefficients runs on the device sensor before Measurement.populate
		// reads it.
		Deployments dep = Fixtures.deployment(Fixtures.user());
		MeasurementTypes temp = Fixtures.type("Temperature", "Temp");
		DeviceSensors ds = Fixtures.sensor(dep, Fixtures.product("S-TMB-M002", temp, "°C", "°F", -40, 100, 12), temp, "");
		ds.populateConversionCoefficients();
		Measurement m = new Measurement();
		m.populate(ds);
		assertArrayEquals(new String[] {"°C", "°F"}, m.getUnitOptions());
		assertEquals("Temp", m.getProp());
		assertArrayEquals(new double[] {0.01, 0.01}, m.getRoundingValues(), 1e-12);
		assertEquals("#,##0.00;-#,##0.00", m.getCurrentDisplayFormat());
		// Unit index 1 is °F, so 20 becomes 68, while index 0 leaves it unchanged and -888.88
		// passes through unconverted.
		assertEquals(68.0, m.convertTo(20, 1), 1e-9);
		assertEquals(20.0, m.convertTo(20, 0), 1e-9);
		assertEquals(-888.88, m.convertTo(-888.88, 1), 0);
		m.setUnitIndex(1);
		// With the current unit now °F, the value given in unit 0 converts as 20.0611 * 1.8 + 32 =
		// 68.10998, then rounds to 68.11.
		assertEquals(68.11, m.convertFromNew(20.0611, 0), 1e-9);

		// A dw RH sensor with % in both unit systems. SI precision 2 and US precision 1 become
		// rounding values 0.01 and 0.1.
		MeasurementType dwType = new MeasurementType();
		dwType.setMeasurementTypeName("RH");
		dwType.setMeasurementTypeShort("RH");
		UnitOfMeasure percent = new UnitOfMeasure();
		percent.setUnitOfMeasure("%");
		Sensor dw = new Sensor();
		dw.setMeasurementType(dwType);
		dw.setSiUnit(percent);
		dw.setUsUnit(percent);
		dw.setSiPrecision(2);
		dw.setUsPrecision(1);
		Measurement dm = new Measurement();
		dm.populate(dw);
		assertEquals(0, dm.getPrefUSUnitIndex()); // the same unit in both systems
		assertEquals("RH", dm.getLongProp());
		assertArrayEquals(new double[] {0.01, 0.1}, dm.getRoundingValues(), 1e-12);
	}

	@Test
	public void channelTypesAndFullSerialNumbers()
	{
		// The channel type depends on both product code and channel name, e.g. RH is 2 and DEWPT 6
		// on the same S-THB-M002; TEMP on the unknown product XYZ gives 4.
		assertEquals(1, MeasurementUtilities.getChanType("S-TMB-M002", "TEMP"));
		assertEquals(2, MeasurementUtilities.getChanType("S-THB-M002", "RH"));
		assertEquals(6, MeasurementUtilities.getChanType("S-THB-M002", "DEWPT"));
		assertEquals(20, MeasurementUtilities.getChanType("S-WSB-M003", "WIND DIRECTION"));
		assertEquals(16, MeasurementUtilities.getChanType("S-WSB-M003", "WIND SPEED"));
		assertEquals(17, MeasurementUtilities.getChanType("S-RGB-M002", "RAIN"));
		assertEquals(8, MeasurementUtilities.getChanType("MX-DP", "LEVEL"));
		assertEquals(4, MeasurementUtilities.getChanType("XYZ", "TEMP"));
		// The trailing space in the serial is dropped and -channel appended; a negative channel
		// leaves the bare serial.
		assertEquals("123-1", MeasurementUtilities.formatFullSN("123 ", 1));
		assertEquals("123", MeasurementUtilities.formatFullSN("123", -1));
	}
}
