/*
 * Tests exports of data-warehouse readings through DWQueryExecutorFactory and the executors it
 * returns, in csv, hwcsv and xlsx. Before each test, logger() builds a user with an export
 * preference and a logger configuration, Launch 1, with temperature, RH and analog sensors. It
 * also adds observations at T0 and one minute later, and two events. Each test builds a DataQuery
 * holding a DW device selection, its configuration selections and their sensors through query and
 * queryConfig. export() then builds an executor with a row limit of 1000, writes the file over a
 * DwFixtures connection and reads it back as UTF-8.
 */
package com.quanora.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.NoResultException;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;

import com.quanora.Fixtures;
import com.quanora.aurora.entity.PreferenceChoices;
import com.quanora.aurora.entity.Preferences;
import com.quanora.aurora.entity.UserPreferences;
import com.quanora.aurora.entity.Users;
import com.quanora.aurora.entity.datadelivery.DataQuery;
import com.quanora.aurora.entity.datadelivery.DataQueryDWDevice;
import com.quanora.aurora.entity.datadelivery.DataQueryDWLoggerConfig;
import com.quanora.aurora.entity.datadelivery.DataQueryDWSensor;
import com.quanora.aurora.entity.datadelivery.ExportPreference;
import com.quanora.datadelivery.file.TooManyQueryRowsException;
import com.quanora.dw.entity.EventType;
import com.quanora.dw.entity.LoggerConfig;
import com.quanora.dw.entity.MeasurementType;
import com.quanora.dw.entity.Sensor;
import com.quanora.dw.entity.UnitOfMeasure;
import com.quanora.dw.entity.User;
import com.quanora.measurement.UnitType;

public class DwExportTest
{
	private static final long T0 = 1577854800000L; // 2020-01-01 00:00 in New York

	private Users user;
	private User dwUser;
	private ExportPreference pref;
	private LoggerConfig config;
	private MeasurementType tempType;
	private UnitOfMeasure celsius;
	private UnitOfMeasure fahrenheit;
	private Sensor temp;
	private Sensor rh;
	private Sensor analog;

	@Before
	public void logger() throws Exception
	{
		user = Fixtures.user();
		pref = Fixtures.preference(user);
		dwUser = DwFixtures.user(user.getId());
		config = DwFixtures.config(dwUser, "Launch 1", null);
		tempType = DwFixtures.type("Temperature", "Temp");
		MeasurementType rhType = DwFixtures.type("RH", "RH");
		MeasurementType voltType = DwFixtures.type("Voltage", "Volt");
		celsius = DwFixtures.unit(tempType, "°C");
		fahrenheit = DwFixtures.unit(tempType, "°F");
		temp = DwFixtures.sensor(config, "S-TMB-M002", tempType, celsius, fahrenheit, "North");
		UnitOfMeasure percent = DwFixtures.unit(rhType, "%");
		rh = DwFixtures.sensor(config, "S-THB-M002", rhType, percent, percent, "");
		UnitOfMeasure volt = DwFixtures.unit(voltType, "V");
		analog = DwFixtures.sensor(config, "EXT-ANALOG", voltType, volt, volt, "");
		// Each observation carries an SI value, a US value and a scaled value, which only the
		// scaled sensor below has. At T0 all three sensors read; one minute later only temperature
		// does.
		DwFixtures.observation(temp, T0, 20.0, 68.0, null);
		DwFixtures.observation(rh, T0, 45.25, 45.25, null);
		DwFixtures.observation(analog, T0, 1.5, 1.5, null);
		DwFixtures.observation(temp, T0 + 60000, 21.0, 69.8, null);
		// The host-connected event has no sensor, while the battery event is tied to the
		// temperature sensor two minutes after T0.
		DwFixtures.event(config, DwFixtures.eventType("Host Connected", false), null, T0 + 60000, null, null);
		DwFixtures.event(config, DwFixtures.eventType("Battery", true), temp, T0 + 120000, 3.6, 38.48);
	}

	/**
	 * Adds a persisted configuration selection to the device. Each listed sensor gets export
	 * column 1, 2, ... in argument order, which fixes the column order.
	 */
	private DataQueryDWLoggerConfig queryConfig(DataQueryDWDevice d, LoggerConfig lc, int allSensors, Sensor... sensors)
	{
		DataQueryDWLoggerConfig c = new DataQueryDWLoggerConfig();
		c.setDataQueryDWDevice(d);
		c.setLoggerConfigKey(lc.getLoggerConfigKey());
		c.setAllSensors(allSensors);
		d.getDataQueryDWLoggerConfigList().add(Fixtures.persist(c));
		int seq = 0;
		for (Sensor s : sensors)
		{
			DataQueryDWSensor qs = new DataQueryDWSensor();
			qs.setDataQueryDWLoggerConfig(c);
			qs.setSensorKey(s.getSensorKey());
			qs.setExportColumnSequenceNum(++seq);
			c.getDataQueryDWSensorList().add(Fixtures.persist(qs));
		}
		return c;
	}

	/** A query of the device, "between" the first two days of 2020 in New York. */
	private DataQueryDWDevice query(DataQuery[] out, String format, int includeEvents, int allConfigs)
	{
		DataQuery q = Fixtures.query("DW query", format, user, null, Fixtures.wallClock(1, 0), Fixtures.wallClock(2, 0));
		// Emptied so the DW device added below is the query's only selection.
		q.getDataQueryDeploymentList().clear();
		q.setIncludeEvents(includeEvents);
		DataQueryDWDevice d = new DataQueryDWDevice();
		d.setDataQuery(q);
		d.setDeviceKey(config.getDevice().getDeviceKey());
		d.setAllConfigs(allConfigs);
		q.getDataQueryDWDeviceList().add(Fixtures.persist(d));
		// The query is handed back through out, so callers can both add configurations to the
		// returned device and export the query.
		out[0] = q;
		return d;
	}

	/** The configuration's RH, temperature and analog sensors in that column order. */
	private DataQuery query(String format, int includeEvents)
	{
		DataQuery[] q = new DataQuery[1];
		// The analog sensor is selected here, but none of the outputs below has a column for it.
		queryConfig(query(q, format, includeEvents, 0), config, 0, rh, temp, analog);
		return q[0];
	}

	private File exportFile(DWQueryExecutor executor, UnitType unitType) throws Exception
	{
		// A new connection is opened per export and closed once the file is written; the returned
		// file outlives it.
		try (Connection c = DwFixtures.connection())
		{
			return executor.exportDataToFile(c, pref, unitType);
		}
	}

	private String export(DataQuery q, UnitType unitType) throws Exception
	{
		// 1000 is the row limit; the refusal test shows a limit of 5 failing on 3 readings and 2
		// events.
		File f = exportFile(DWQueryExecutorFactory.getInstance().getDWQueryExecutor(q, 1000), unitType);
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private String device()
	{
		return config.getDevice().getSerialNumber();
	}

	@Test
	public void csvExportWithEvents() throws Exception
	{
		String[] lines = export(query("csv", 1), UnitType.US).split("\\R");
		assertEquals("Timezone: GMT-05:00", lines[4]);
		assertEquals("Line#,Date,\"RH (S-THB-M002 " + device() + ":" + rh.getSerialNumber() + "), %, Launch 1\",\"Temperature (S-TMB-M002 " + device()
				+ ":" + temp.getSerialNumber() + "), *F, Launch 1 North\",\"Host Connected (U30-NRC " + device() + "), Launch 1\",\"Battery (U30-NRC "
				+ device() + "), Launch 1, *F\"", lines[5]);
		// RH 45.25 shows as 45.3 in US, against 45.25 in SI below, and the two event columns are
		// empty.
		assertEquals("1,01/01/20 00:00:00,45.3,68.0,,", lines[6]);
		// The host-connected event marks its row with Logged.
		assertEquals("2,01/01/20 00:01:00,,69.8,Logged,", lines[7]);
		// The battery event at two minutes gets a row of its own, with 38.48 shown as 38.5.
		assertEquals("3,01/01/20 00:02:00,,,,38.5", lines[8]);
		// Six header lines plus three rows.
		assertEquals(9, lines.length);
	}

	@Test
	public void csvExportInSiWithoutEvents() throws Exception
	{
		pref.setIncludeExportSettingsInHeader(0);
		String[] lines = export(query("csv", 0), UnitType.SI).split("\\R");
		assertTrue(lines[0], lines[0].endsWith("), *C, Launch 1 North\""));
		assertEquals("1,01/01/20 00:00:00,45.25,20.00", lines[1]);
		assertEquals("2,01/01/20 00:01:00,,21.00", lines[2]);
		// Without events the two-minute row disappears, leaving two rows.
		assertEquals(3, lines.length);
	}

	@Test
	public void timeRangeBoundsAndScaledSensors() throws Exception
	{
		pref.setIncludeExportSettingsInHeader(0);
		DataQuery q = query("csv", 0);
		// The same query is exported again under each range type, with its dates moved.
		q.setFromDate(Fixtures.wallClock(1, 0));
		q.setTimeRangeTypeId(Fixtures.rangeType("after"));
		assertEquals(2, export(q, UnitType.SI).split("\\R").length); // strictly after: only the minute-one reading
		q.setToDate(new Date(Fixtures.wallClock(1, 0).getTime() + 60000));
		q.setTimeRangeTypeId(Fixtures.rangeType("before"));
		assertEquals(2, export(q, UnitType.SI).split("\\R").length); // strictly before: only the first reading time
		q.setTimeRangeTypeId(Fixtures.rangeType("between"));
		assertEquals(3, export(q, UnitType.SI).split("\\R").length); // both ends included

		MeasurementType level = DwFixtures.type("Water Level", "Level");
		Sensor scaled = DwFixtures.sensor(config, "S-PRESS", level, DwFixtures.unit(level, "m"), DwFixtures.unit(level, "ft"), "Well");
		// Marking the sensor scaled makes gal, with one decimal, replace both its SI and US units.
		scaled.setScaled(true);
		scaled.setScaledUnit(DwFixtures.unit(level, "gal"));
		scaled.setScaledPrecision(1);
		DwFixtures.persist(scaled);
		DwFixtures.observation(scaled, T0, 2.5, 8.2, 1234.56);
		DataQuery[] sq = new DataQuery[1];
		queryConfig(query(sq, "csv", 0, 0), config, 0, scaled);
		String[] lines = export(sq[0], UnitType.US).split("\\R");
		assertTrue(lines[0], lines[0].endsWith("), gal, Launch 1 Well\""));
		// The scaled value 1234.56 rounds to 1,234.6 and is quoted because of its grouping comma.
		assertEquals("1,01/01/20 00:00:00,\"1,234.6\"", lines[1]);
	}

	@Test
	public void hwcsvExportLeavesEventsOut() throws Exception
	{
		// The hwcsv file holds settings blocks, then a dashed line and the data. The query asks
		// for events, but the data has no event columns.
		String hw = export(query("hwcsv", 1), UnitType.SI);
		assertTrue(hw, hw.contains("Logger Info: \n - &1\n    launchDescription: \"Launch 1\"\n    model: U30-NRC\n"));
		assertTrue(hw, hw.contains("    serialNumber: " + device() + "\n"));
		assertTrue(hw, hw.contains("Series Info: \n  - name: \"RH\"\n"));
		assertTrue(hw, hw.contains("  - name: \"Temperature\"\n    type: value\n    unitName: \"*C\"\n    OMClassName: OMeasurementH21\n"));
		// data[0] is the dashed line itself and data[1] the column titles.
		String[] data = hw.substring(hw.indexOf("------------")).split("\\R");
		assertEquals("\"#\",\"Time, GMT-05:00\",\"RH, %, Launch 1\",\"Temp, *C, Launch 1 North\"", data[1]);
		// Temperature has one decimal here, against two in the csv.
		assertEquals("1,01/01/20 00:00:00,45.25,20.0", data[2]);
		assertEquals("2,01/01/20 00:01:00,,21.0", data[3]);
		assertEquals(4, data.length);
	}

	@Test
	public void excelExportWithItsEventSheet() throws Exception
	{
		// Counted before and after to show that the export leaves no workbook temp files behind.
		int tempFiles = Fixtures.workbookTempFiles();
		File f = exportFile(DWQueryExecutorFactory.getInstance().getDWQueryExecutor(query("xlsx", 1), 1000), UnitType.SI);
		assertEquals(tempFiles, Fixtures.workbookTempFiles());
		try (XSSFWorkbook wb = new XSSFWorkbook(f))
		{
			Sheet data = wb.getSheet("DW query");
			assertNotNull(data);
			// Four settings rows come before the titles.
			int header = 4;
			assertEquals("Line#", data.getRow(header).getCell(0).getStringCellValue());
			// Row 5 holds the T0 RH reading as a number in column 2, and row 6 holds the
			// minute-one temperature in column 3.
			assertEquals(45.25, data.getRow(header + 1).getCell(2).getNumericCellValue(), 1e-9);
			assertEquals(21.0, data.getRow(header + 2).getCell(3).getNumericCellValue(), 1e-9);
			// Events go to a sheet of their own.
			assertNotNull(wb.getSheet("Event Data"));
		}
	}

	@Test
	public void continuousDeliveryOfOnlyNewReadings() throws Exception
	{
		long now = System.currentTimeMillis() / 1000 * 1000;
		// Temperature reads two hours and one hour ago, RH two hours ago; the T0 readings fall
		// outside the past day.
		DwFixtures.observation(temp, now - 7200000, 1.0, 33.8, null);
		DwFixtures.observation(temp, now - 3600000, 2.0, 35.6, null);
		DwFixtures.observation(rh, now - 7200000, 50.0, 50.0, null);
		DataQuery q = query("csv", 0);
		q.setTimeRangeTypeId(Fixtures.rangeType("over_the_past"));
		q.setTimeTypeId(Fixtures.timeType("days"));
		q.setTimeValue(1);
		Map<String, Long> last = new HashMap<String, Long>();
		// Temperature was last delivered 90 minutes ago, so only its one-hour-old reading is new.
		// RH has no entry, so its reading counts.
		last.put(temp.getId().toString(), now - 5400000);
		DWQueryExecutor executor = DWQueryExecutorFactory.getInstance().getDWQueryExecutor(q, 1000, last);
		pref.setIncludeExportSettingsInHeader(0);
		String[] lines = new String(Files.readAllBytes(exportFile(executor, UnitType.SI).toPath()), StandardCharsets.UTF_8).split("\\R");
		// The titles plus two rows: RH at two hours with an empty temperature, then temperature at
		// one hour.
		assertEquals(3, lines.length);
		assertTrue(lines[1], lines[1].endsWith(",50.00,"));
		assertTrue(lines[2], lines[2].endsWith(",,2.00"));
		// The generator records the newest delivered time per sensor id for the next run.
		Map<String, Long> next = executor.getFileGenerator().getLatestSensorMeasurementTimes();
		assertEquals(Long.valueOf(now - 3600000), next.get(temp.getId().toString()));
		assertEquals(Long.valueOf(now - 7200000), next.get(rh.getId().toString()));
	}

	/**
	 * Returns the title line of an SI export.
	 */
	private String header(DataQuery q) throws Exception
	{
		pref.setIncludeExportSettingsInHeader(0);
		return export(q, UnitType.SI).split("\\R")[0];
	}

	@Test
	public void sensorsOfAConfigurationAndOfEveryConfigurationOfTheDevice() throws Exception
	{
		DataQuery[] q = new DataQuery[1];
		// Selects all sensors of the configuration, with none listed.
		queryConfig(query(q, "csv", 0, 0), config, 1);
		String all = header(q[0]);
		assertEquals(3, all.split("\",\"").length + 1); // Line#, Date, temperature, RH: the analog sensor is left out
		assertTrue(all, all.indexOf("RH") < all.indexOf("Temperature")); // without a column of their own: by descending sensor key

		// A second launch on the same device, with a temperature sensor reading three minutes
		// after T0.
		LoggerConfig second = DwFixtures.config(dwUser, "Launch 2", config.getDevice());
		Sensor later = DwFixtures.sensor(second, "S-TMB-M002", tempType, celsius, fahrenheit, "South");
		DwFixtures.observation(later, T0 + 180000, 22.0, 71.6, null);
		// A new query with the all-configurations flag and no configuration selection still picks
		// up the sensors of both launches.
		query(q, "csv", 0, 1);
		String every = header(q[0]);
		assertTrue(every, every.contains("Launch 1 North") && every.contains("Launch 2 South") && !every.contains("EXT-ANALOG"));
	}

	@Test
	public void mergeLikeSensorsOfTwoLaunches() throws Exception
	{
		// Gives the user an active SI unit-system preference.
		Preferences unitSystem = new Preferences();
		unitSystem.setPreference("UnitSystem");
		PreferenceChoices si = new PreferenceChoices();
		si.setPreferenceChoice("SI");
		si.setPreferenceId(Fixtures.persist(unitSystem));
		UserPreferences up = new UserPreferences();
		up.setUserId(user);
		up.setPreferenceChoiceId(Fixtures.persist(si));
		up.setIsActive(true);
		user.getUserPreferencesCollection().add(Fixtures.persist(up));

		// A relaunch with the same name on the same device, whose sensor shares the first sensor's
		// product and serial number.
		LoggerConfig relaunch = DwFixtures.config(dwUser, "Launch 1", config.getDevice());
		Sensor again = DwFixtures.sensor(relaunch, "S-TMB-M002", tempType, celsius, fahrenheit, "North");
		again.setProduct(temp.getProduct());
		again.setSerialNumber(temp.getSerialNumber());
		DwFixtures.persist(again);
		DwFixtures.observation(again, T0 + 180000, 22.0, 71.6, null);
		DataQuery[] q = new DataQuery[1];
		DataQueryDWDevice d = query(q, "csv", 0, 0);
		queryConfig(d, config, 0, temp);
		queryConfig(d, relaunch, 0, again);
		q[0].setMergeLikeSensors(1);
		pref.setIncludeExportSettingsInHeader(0);
		String[] lines = export(q[0], UnitType.SI).split("\\R");
		// There is only one sensor column after Line# and Date, because the two sensors merge.
		assertEquals(2, lines[0].split(",\"").length);
		// The relaunch's reading at three minutes lands in the same column as row 3, after the
		// rows at T0 and one minute.
		assertEquals("3,01/01/20 00:03:00,22.00", lines[3]);
	}

	@Test
	public void aQueryWithoutSensorsOrWithTooManyRowsIsRefused() throws Exception
	{
		DataQuery[] q = new DataQuery[1];
		// A configuration with no sensors is refused when the executor is built, not at export.
		queryConfig(query(q, "csv", 0, 0), config, 0);
		try
		{
			DWQueryExecutorFactory.getInstance().getDWQueryExecutor(q[0], 1000);
			fail("no sensor");
		}
		catch (NoResultException expected)
		{
		}
		// A query with only the analog sensor and a latest-times map is refused too.
		queryConfig(query(q, "csv", 0, 0), config, 0, analog);
		q[0].setTimeRangeTypeId(Fixtures.rangeType("over_the_past"));
		q[0].setTimeTypeId(Fixtures.timeType("days"));
		q[0].setTimeValue(1);
		try
		{
			DWQueryExecutorFactory.getInstance().getDWQueryExecutor(q[0], 1000, new HashMap<String, Long>());
			fail("only an analog sensor, which continuous delivery leaves out");
		}
		catch (NoResultException expected)
		{
		}
		// The user's data directory is listed before and after, to show that a refused export
		// leaves no file behind.
		File userDir = new File(System.getProperty("datafiledir"), "user" + user.getId());
		String[] before = userDir.list();
		try
		{
			exportFile(DWQueryExecutorFactory.getInstance().getDWQueryExecutor(query("csv", 1), 5), UnitType.SI);
			fail("3 readings and 2 events reach a limit of 5");
		}
		catch (TooManyQueryRowsException expected)
		{
		}
		assertArrayEquals(before, userDir.list());
	}
}
