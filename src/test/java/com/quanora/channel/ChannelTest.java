/*
 * Tests how Channel turns raw counts into SI and US values, takes alarm limits from alarm rows,
 * scales a series through changeData, and bins readings into one-minute bins. Before each test, a
 * temperature sensor spanning -40 to 100 with 12 sample bits is wrapped in a populated
 * MeasurementH21. That measurement goes to a channel with room for three readings, serial 555 and
 * sub-sensor 1. Tests that need more readings call initializeDataArray again before adding them.
 */
package com.quanora.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.junit.Before;
import org.junit.Test;

import com.quanora.Fixtures;
import com.quanora.aurora.entity.AlarmConditions;
import com.quanora.aurora.entity.Alarms;
import com.quanora.aurora.entity.ConditionValueModifiers;
import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.MeasurementTypes;
import com.quanora.aurora.entity.OnsetEntityEnums.ConditionValueModifier;
import com.quanora.aurora.entity.ScaledSeries;
import com.quanora.measurement.MeasurementH21;

public class ChannelTest
{
	/**
	 * Handed to the channel methods that take a logger.
	 */
	private static final Logger LOG = Logger.getLogger(ChannelTest.class);

	private DeviceSensors ds;
	private Channel channel;

	@Before
	public void temperatureChannel()
	{
		Deployments dep = Fixtures.deployment(Fixtures.user());
		MeasurementTypes temp = Fixtures.type("Temperature", "Temp");
		ds = Fixtures.sensor(dep, Fixtures.product("S-TMB-M002", temp, "°C", "°F", -40, 100, 12), temp, "");
		ds.populateConversionCoefficients();
		MeasurementH21 m = new MeasurementH21();
		m.populate(ds);
		// The sample bits and the two params repeat the product's -40 to 100 range, giving the
		// 140-degree span over 4096 steps used in the first test.
		m.setSampleBits((byte) 12);
		m.setFirstParam(-40);
		m.setSecondParam(100);
		channel = new Channel(12, 1, Channel.CHAN_TYPE_TEMPERATURE, true);
		channel.setMeasurement(m);
		// Serial 555 with sub-sensor 1 is the 555-1 that the alarm test matches.
		channel.setSerialNumber("555");
		channel.setSubSensorNumber(1);
		channel.initializeDataArray(3);
	}

	@Test
	public void rawValuesAndTheMissingDataMarker() throws Exception
	{
		channel.addSensorRawValue(new int[] {2048});
		// A raw 4094 comes out as the missing-data marker -888.88 in both systems rather than as a
		// temperature.
		channel.addSensorRawValue(new int[] {4094});
		assertEquals(30.02, channel.getSiValueData()[0], 1e-9); // (2048.5 * 140 / 4096) - 40, rounded to 0.01
		// 30.02 °C × 1.8 + 32 = 86.036 °F.
		assertEquals(86.036, channel.getUsValueData()[0], 1e-9);
		assertEquals(-888.88, channel.getSiValueData()[1], 0);
		assertEquals(-888.88, channel.getUsValueData()[1], 0);
		// The marker reading still counts as a sample.
		assertEquals(2, channel.getSampleCount());
	}

	/**
	 * Only the enum's id is set on the row.
	 */
	private static ConditionValueModifiers modifier(ConditionValueModifier m)
	{
		ConditionValueModifiers row = new ConditionValueModifiers();
		row.setId(m.getId());
		return row;
	}

	/**
	 * Each alarm gets one active condition and is tied to a sensor by serial and alarm number.
	 */
	private static Alarms alarm(String serial, int no, ConditionValueModifier m, Double low, Double high)
	{
		AlarmConditions c = new AlarmConditions();
		c.setConditionValueModifierId(modifier(m));
		c.setLowLimit(low);
		c.setHighLimit(high);
		c.setIsActive(true);
		Alarms a = new Alarms();
		a.setAlarmNo((short) no);
		a.setSensorSerialNumber(serial);
		a.getAlarmConditionsCollection().add(c);
		return a;
	}

	@Test
	public void alarmLimitsFromTheSensorsAlarms()
	{
		ArrayList<Alarms> alarms = new ArrayList<Alarms>();
		alarms.add(alarm("555-1", 1, ConditionValueModifier.ABOVE, null, 30.0));
		alarms.add(alarm("555-1", 2, ConditionValueModifier.OUTSIDERANGE, 10.0, 25.0));
		alarms.add(alarm("555-1", 3, ConditionValueModifier.BELOW, 5.0, null));
		alarms.add(alarm("555-1", 0, ConditionValueModifier.ABOVE, null, 1.0)); // alarm 0 is not a limit
		alarms.add(alarm("555-2", 4, ConditionValueModifier.ABOVE, null, 2.0)); // another sensor
		channel.initializeAlarmValues(alarms, LOG);
		// The expected limits are alarm 2's 10 and 25. Neither alarm 1's 30 nor alarm 3's 5 is
		// taken, and alarm 0 and sensor 555-2 are skipped.
		assertTrue(channel.isLowAlarmSet() && channel.isHighAlarmSet());
		assertEquals(10.0, channel.getAlarmLow(), 0);
		assertEquals(25.0, channel.getAlarmHigh(), 0);
	}

	@Test
	public void convertingAndScalingTheSeriesAndItsAlarmLimits() throws Exception
	{
		channel.addSensorRawValue(new int[] {2048});
		// Only the low limit is flagged as set before the change.
		channel.setAlarmLow(10);
		channel.setAlarmHigh(30);
		channel.setLowAlarmSet(true);
		ScaledSeries ss = new ScaledSeries();
		ss.setScalingType(0);
		ss.setMultiplier(-2.0);
		ss.setOffset(100.0);
		ss.setDecimalPrecision(0);
		ss.setIsActive(true);
		ds.getScaledSeriesCollection().add(ss);
		// With both flags true, the multiplier -2 and offset 100 act on the 86.036 °F value, not
		// on 30.02 °C.
		channel.changeData(true, true, ds, LOG);
		assertEquals(-72.1, channel.getSensorData()[0], 1e-9); // -2 * 86.036 + 100, rounded to the scaled step
		// 10 and 30 °C are 50 and 86 °F, scaled to 0 and -72: the negative multiplier swaps them
		assertEquals(-72.0, channel.getAlarmLow(), 1e-9);
		assertEquals(0.0, channel.getAlarmHigh(), 1e-9);
		// The flags move with the limits: the set low limit of 10 °C is now the high one.
		assertFalse(channel.isLowAlarmSet());
		assertTrue(channel.isHighAlarmSet());
	}

	@Test
	public void binningIntoMinutesWithWindDirectionAsAVector() throws Exception
	{
		// Naming the measurement wind direction makes binning average the values as vectors.
		channel.getMeasurement().setLongProp("Wind Direction");
		channel.initializeDataArray(6);
		double[] directions = {350, 10, 90, 90, 180, 180};
		for (double d : directions)
			channel.addSensorDataValue(d);
		Calendar first = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		first.clear();
		first.set(2020, Calendar.JANUARY, 1, 0, 0, 30);
		// Readings come every 30 seconds from 30 seconds past the minute, and the two 90 readings
		// give the second bin its value.
		channel.setFirstSampleTime(first);
		channel.setLoggingInterval(30);
		channel.bin(LOG);
		assertEquals(2, channel.getSampleCount());
		double[] bins = channel.getSiValueData();
		assertEquals(0.0, Math.min(bins[0], 360 - bins[0]), 1e-6); // 350 and 10 average to north, not 180
		assertEquals(90.0, bins[1], 1e-9);
		assertEquals(first.getTimeInMillis() + 30000, channel.getFirstSampleTime().getTimeInMillis()); // the next whole minute
		assertEquals(2.0, Channel.calculateBinValue("S-RGB-M002", 2.0, 4), 0); // rain is summed
		// For the temperature part, 2.0 over 4 readings gives 0.5, while the rain part keeps the
		// sum.
		assertEquals(0.5, Channel.calculateBinValue("S-TMB-M002", 2.0, 4), 0);
	}

	@Test
	public void readingCountBeforeAndAfterBinning() throws Exception
	{
		channel.initializeDataArray(10);
		for (int i = 0; i < 4; i++)
			channel.addSensorDataValue(20 + i);
		assertEquals(4, channel.getSensorDataCount());
		assertEquals(23.0, channel.getSensorDataValue(3), 0);
		// Past the count, both the value and the time read as 0 rather than throwing.
		assertEquals(0.0, channel.getSensorDataValue(4), 0); // past the readings
		assertEquals(0.0, channel.getSensorTimeInMillis(4), 0);
		// Ten readings, 20 to 29, at 30-second steps from 30 seconds past the minute.
		for (int i = 4; i < 10; i++)
			channel.addSensorDataValue(20 + i);
		Calendar first = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		first.clear();
		first.set(2020, Calendar.JANUARY, 1, 0, 0, 30);
		channel.setFirstSampleTime(first);
		channel.setLoggingInterval(30);
		channel.setPartNumber("S-TMB-M002");
		channel.bin(LOG);
		// The pairs 20/21, 22/23, 24/25 and 26/27 average to the four bins; 28 and 29 fall in none
		// of them.
		assertArrayEquals(new double[] {20.5, 22.5, 24.5, 26.5}, channel.getSiValueData(), 1e-9); // one-minute bins
		// After binning, the reading count is the bin count.
		assertEquals(4, channel.getSensorDataCount());
		assertEquals(0.0, channel.getSensorDataValue(4), 0);
	}

	@Test
	public void seriesScaledByItsEndPoints() throws Exception
	{
		ScaledSeries ss = new ScaledSeries();
		// Type 1 maps real 0 to 100 onto 0 to 1, so 50 becomes 0.5.
		ss.setScalingType(1);
		ss.setRealLow(0.0);
		ss.setRealHigh(100.0);
		ss.setScaledLow(0.0);
		ss.setScaledHigh(1.0);
		ss.setDecimalPrecision(0);
		ss.setIsActive(true);
		ds.getScaledSeriesCollection().add(ss);
		channel.addSensorDataValue(50);
		// The first flag false leaves 50 unconverted; converted to °F it would be 122 before
		// scaling.
		channel.changeData(false, true, ds, LOG);
		assertEquals(0.5, channel.getSensorData()[0], 1e-9);
		// The static form gives the same result for a single value.
		assertEquals(0.5, Channel.changeDataValue(50, channel.getMeasurement(), false, true, ds), 1e-9);
	}
}
