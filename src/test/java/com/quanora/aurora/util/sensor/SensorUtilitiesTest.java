/*
 * Tests SensorUtilities on sensors built through the shared Fixtures. Before each test a
 * temperature sensor is made whose product has °C as its SI measure and °F as its US measure; per
 * the precision comments, its span is 30 units over 4096 steps. flexsmart() adds a voltage sensor
 * whose flexsmart configuration reports Flow in gpm over 0 to 500, and scaled() attaches a series
 * in cm. The tests cover names and units, display precision, conversion, scaling, formatting,
 * measurement-type order, and serial-number checks driven by system properties.
 */
package com.quanora.aurora.util.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.quanora.Fixtures;
import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.FlexsmartSensors;
import com.quanora.aurora.entity.MeasurementTypes;
import com.quanora.aurora.entity.ScaledSeries;
import com.quanora.exception.BadSensorException;

public class SensorUtilitiesTest
{
	private Deployments dep;
	private MeasurementTypes temp;
	private DeviceSensors ds;

	@Before
	public void temperatureSensor()
	{
		dep = Fixtures.deployment(Fixtures.user());
		temp = Fixtures.type("Temperature", "Temp");
		ds = Fixtures.sensor(dep, Fixtures.product("S-TMB-M002", temp, "°C", "°F", 0, 30, 12), temp, "");
	}

	/**
	 * Builds the sensor without a measurement type of its own and marks it flexsmart. The tests
	 * show that its name, unit and precision then come from the persisted configuration, not from
	 * the product's voltage measure.
	 */
	private DeviceSensors flexsmart()
	{
		MeasurementTypes voltage = Fixtures.type("Voltage", "Volt");
		DeviceSensors flex = Fixtures.sensor(dep, Fixtures.product("S-FS-CVIA", voltage, "V", "V", 0, 5, 12), null, "");
		flex.getSensorId().setIsFlexsmart(true);
		FlexsmartSensors config = new FlexsmartSensors();
		config.setSensorId(flex.getSensorId());
		config.setMeasurementType("Flow");
		config.setUnitOfMeasure("gpm");
		config.setMinValueReal(0f);
		config.setMaxValueReal(500f);
		flex.getSensorId().getFlexsmartSensorsCollection().add(Fixtures.persist(config));
		return flex;
	}

	/**
	 * Adds an active series whose real range 0 to 30 maps onto 0 to 3000. Type 0 applies the
	 * multiplier and offset, while type 1 with both null still gets the same spread from the
	 * ranges.
	 */
	private ScaledSeries scaled(DeviceSensors sensor, int type, Double multiplier, Double offset)
	{
		ScaledSeries ss = new ScaledSeries();
		ss.setDeviceSensorId(sensor);
		ss.setName("Level");
		ss.setUnit("cm");
		ss.setScalingType(type);
		ss.setMultiplier(multiplier);
		ss.setOffset(offset);
		ss.setRealLow(0.0);
		ss.setRealHigh(30.0);
		ss.setScaledLow(0.0);
		ss.setScaledHigh(3000.0);
		ss.setIsActive(true);
		sensor.getScaledSeriesCollection().add(Fixtures.persist(ss));
		return ss;
	}

	@Test
	public void namingASensorsMeasurementAndUnit()
	{
		assertEquals("Temperature", SensorUtilities.displayMeasurementType(ds.getSensorId()));
		assertEquals("°C", SensorUtilities.defaultUnitFor("SI", ds.getSensorId()));
		assertEquals("°F", SensorUtilities.defaultUnitFor("US", ds.getSensorId()));
		assertEquals("°F", SensorUtilities.defaultUnitOfMeasureFor("US", ds).getUnitOfMeasure());
		assertEquals("°F", SensorUtilities.unitsOfMeasureFor("US", ds));
		// Once a scaled series exists, its unit replaces the sensor's own unit for either system.
		scaled(ds, 0, 100.0, 0.0);
		assertEquals("cm", SensorUtilities.unitsOfMeasureFor("US", ds));

		DeviceSensors flex = flexsmart();
		assertEquals("Flow", SensorUtilities.displayMeasurementType(flex.getSensorId()));
		assertEquals("gpm", SensorUtilities.defaultUnitFor("US", flex.getSensorId()));
		assertEquals("gpm", SensorUtilities.getFlexMeasurementType(flex.getSensorId()).getUnitOfMeasure());
	}

	@Test
	public void displayPrecisionFromMeasuresScalingAndFlexsmartConfiguration()
	{
		// The unit system is matched regardless of case. The precision is the number of decimals
		// needed to show the first significant digit of one step, so 0.0073 needs 3 and 0.0132
		// needs 2.
		assertEquals(3, SensorUtilities.findPrecision("si", ds)); // 30 / 4096 = 0.0073
		assertEquals(2, SensorUtilities.findPrecision("us", ds)); // 54 / 4096 = 0.0132
		scaled(ds, 0, 100.0, 0.0);
		// With multiplier 100 a step is 0.73 in SI and 1.32 in US, giving 1 and 0 decimals; the
		// flexsmart step of 0.122 also needs 1.
		assertEquals(1, SensorUtilities.findPrecision("si", ds)); // 3000 / 4096
		assertEquals(0, SensorUtilities.findPrecision("us", ds)); // 5400 / 4096
		assertEquals(1, SensorUtilities.findPrecision("si", flexsmart())); // 500 / 4096
	}

	@Test
	public void rangeScalingFollowsTheRealAndScaledRange()
	{
		scaled(ds, 1, null, null);
		assertEquals(1, SensorUtilities.findPrecision("si", ds)); // 0..30 scaled onto 0..3000
		assertEquals(1, SensorUtilities.linearPrecision("SI", ds, 0.0, 30.0, 0.0, 3000.0));
		ds.getSensorId().getProductId().getProductMeasuresCollection().get(0).setIsDefaultValue((short) 0);
		assertEquals(1, SensorUtilities.linearPrecision("SI", ds, 0.0, 30.0, 0.0, 3000.0)); // any active SI measure when none is the default
	}

	@Test
	public void convertingScalingAndFormattingAValue()
	{
		// 20 °C is 68 °F in both directions, and the unit-system names may be in either case.
		assertEquals(68.0, SensorUtilities.convertValue(ds, 20.0, "SI", "US"), 1e-9);
		assertEquals(20.0, SensorUtilities.convertValue(ds, 68.0, "US", "SI"), 1e-9);
		assertEquals(20.0, SensorUtilities.convertValue(ds, 68.0, "us", "si"), 1e-9);
		assertEquals(20.0, SensorUtilities.convertValue("Temperature", false, 68.0, "us", "si"), 1e-9);
		// The missing-data value -888.88 passes through unconverted, and flexsmart values are not
		// converted at all.
		assertEquals(-888.88, SensorUtilities.convertValue(ds, -888.88, "SI", "US"), 0);
		DeviceSensors flex = flexsmart();
		assertEquals(300.0, SensorUtilities.convertValue(flex, 300.0, "SI", "US"), 0);

		// The three numbers combine as 2 × 10 + 5 = 25.
		assertEquals(25.0, SensorUtilities.scaleConvertedDataPoint(ds, 2.0, 10.0, 5.0), 1e-9);
		// 12 sits halfway along 4 to 20, so it maps to 50 on 0 to 100.
		assertEquals(50.0, SensorUtilities.scaleConvertedDataPoint(ds, 4.0, 20.0, 0.0, 100.0, 12.0), 1e-9);
		// With the last flag set, the value is scaled as a span, without subtracting the low end:
		// 1 × 100 / (20 − 4) = 6.25.
		assertEquals(6.25, SensorUtilities.scaleConvertedDataPoint(ds, 4.0, 20.0, 0.0, 100.0, 1.0, true), 1e-9);

		// Formatting uses the precision from findPrecision: 3 decimals in SI and 2 in US.
		assertEquals("20.123", SensorUtilities.formatValueFor(ds, 20.1234, "SI"));
		assertEquals("68.22", SensorUtilities.formatValueFor(ds, 68.2222, "US"));
		assertEquals("68.00", SensorUtilities.valueFor(ds, 20.0, "SI", "US"));
		// Precision 1 is passed explicitly here, and thousands get a grouping comma.
		assertEquals("-1,234.5", SensorUtilities.formatScaledDataPoint(ds, -1234.5, "US", 1, 3));
	}

	@Test
	public void measurementTypeOrder()
	{
		List<MeasurementTypes> types = new ArrayList<MeasurementTypes>();
		for (String name : new String[] {"unknown", "Wind Speed", "Voltage", "Current"})
		{
			MeasurementTypes t = new MeasurementTypes();
			t.setMeasurementType(name);
			types.add(t);
		}
		for (int i = 0; i < 2; i++) // in either order
		{
			Collections.reverse(types);
			Collections.sort(types, SensorUtilities.measurementCmp);
			List<String> names = new ArrayList<String>();
			for (MeasurementTypes t : types)
				names.add(t.getMeasurementType());
			assertEquals(Arrays.asList("Current", "Voltage", "Wind Speed", "unknown"), names);
		}
	}

	@Test
	public void windDirectionIsNotScaled()
	{
		MeasurementTypes dir = Fixtures.type("Wind Direction", "Dir");
		DeviceSensors wind = Fixtures.sensor(dep, Fixtures.product("S-WDA-M003", dir, "°", "°", 0, 355, 8), dir, "");
		// The same three-number call that gave 25 for the temperature sensor leaves a
		// wind-direction value of 270 unchanged.
		assertEquals(270.0, SensorUtilities.scaleConvertedDataPoint(wind, 2.0, 270.0, 5.0), 0);
	}

	@Test
	public void serialNumberCheck() throws Exception
	{
		// The list maps a listed serial to a replacement, and the length limit rejects the 9-digit
		// serial below. Both properties are read on each call, since clearing the list later
		// changes the result.
		System.setProperty("bad.sensor.json.list", "{\"99999999\":\"12345\"}");
		System.setProperty("bad.serial.number.length", "8");
		try
		{
			// A listed serial comes back replaced, and an unlisted 7-digit one passes.
			assertEquals("12345", SensorUtilities.validateSensorSerialNumber("99999999"));
			assertEquals("1234567", SensorUtilities.validateSensorSerialNumber("1234567"));
			for (String bad : new String[] {"123456789", "-1234"})
			{
				try
				{
					SensorUtilities.validateSensorSerialNumber(bad);
					fail(bad);
				}
				catch (BadSensorException expected)
				{
				}
			}
			System.clearProperty("bad.sensor.json.list");
			// With the list gone, the very same string instance is returned.
			assertSame("7654321", SensorUtilities.validateSensorSerialNumber("7654321"));
		}
		finally
		{
			// Cleared here as well, so a failed assertion does not leave the properties set for
			// later tests.
			System.clearProperty("bad.sensor.json.list");
			System.clearProperty("bad.serial.number.length");
		}
	}
}
