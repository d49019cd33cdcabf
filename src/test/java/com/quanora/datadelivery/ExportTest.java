/*
 * Integration tests for exporting a data query to CSV, hwcsv and xlsx files and to fawn JSON
 * objects. Before each test, station() builds a user, an export preference and a deployment with a
 * temperature and an RH sensor, plus three observations. query() wraps both sensors in a query
 * with a one-day timeframe. Each test gets an executor from QueryExecutorFactory with a row limit
 * and runs it on a fresh connection. It then checks the file in the user's data directory, the
 * JSON list, or the latest reading times kept by the file generator. Some tests change pref or the
 * query first, and station() rebuilds both for the next test.
 */
package com.quanora.datadelivery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;

import com.quanora.Fixtures;
import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.Devices;
import com.quanora.aurora.entity.ScaledSeries;
import com.quanora.aurora.entity.Sensors;
import com.quanora.aurora.entity.datadelivery.DataQueryDeployment;
import com.quanora.aurora.entity.datadelivery.DataQueryDeploymentSensor;
import com.quanora.datadelivery.file.SeriesHelper;
import com.quanora.aurora.entity.MeasurementTypes;
import com.quanora.aurora.entity.Products;
import com.quanora.aurora.entity.Users;
import com.quanora.aurora.entity.datadelivery.DataQuery;
import com.quanora.aurora.entity.datadelivery.ExportPreference;
import com.quanora.data.ExportFileHelper;
import com.quanora.datadelivery.file.TooManyQueryRowsException;
import com.quanora.measurement.UnitType;
import com.quanora.webservices.api.v2.FawnObservation;

public class ExportTest
{
	private static final long T0 = 1577854800000L; // 2020-01-01 00:00 in New York

	private Users user;
	private ExportPreference pref;
	private Deployments dep;
	private DeviceSensors temp;
	private DeviceSensors rh;

	/**
	 * Series key in the form deviceSerial:sensorSerial, used by the observations, the CSV headers
	 * and the map of latest reading times; for example, device 100 and sensor 200-1 give
	 * 100:200-1.
	 */
	private String key(DeviceSensors ds)
	{
		return dep.getDeviceId().getSerialNumber() + ":" + ds.getSensorId().getSerialNumber();
	}

	@Before
	public void station() throws Exception
	{
		user = Fixtures.user();
		pref = Fixtures.preference(user);
		dep = Fixtures.deployment(user);
		MeasurementTypes tempType = Fixtures.type("Temperature", "Temp");
		MeasurementTypes rhType = Fixtures.type("RH", "RH");
		Products tmb = Fixtures.product("S-TMB-M002", tempType, "°C", "°F", -40, 100, 12);
		Products thb = Fixtures.product("S-THB-M002", rhType, "%", "%", 0, 100, 12);
		temp = Fixtures.sensor(dep, tmb, tempType, "North wall");
		rh = Fixtures.sensor(dep, thb, rhType, "");
		// The first two readings share T0, so together they form export row 1 with both columns
		// filled. The third is a minute later and only for temperature, so row 2 leaves the RH
		// column empty.
		Fixtures.observation(key(temp), T0, "Temperature", "°C", 20.0);
		Fixtures.observation(key(rh), T0, "RH", "%", 45.25);
		Fixtures.observation(key(temp), T0 + 60000, "Temperature", "°C", -1200.05);
	}

	private DataQuery query(String format)
	{
		// The name holds a slash, which the file-name and sheet-name tests expect to be replaced.
		return Fixtures.query("My query/1", format, user, dep, Fixtures.wallClock(1, 0), Fixtures.wallClock(2, 0), temp, rh);
	}

	private static File export(QueryExecutor executor, ExportPreference pref, UnitType unitType) throws Exception
	{
		// The connection is closed once the file is written; the returned file outlives it.
		try (Connection c = Fixtures.connection())
		{
			return executor.exportDataToFile(c, pref, unitType);
		}
	}

	private String export(DataQuery q, UnitType unitType) throws Exception
	{
		File f = export(QueryExecutorFactory.getInstance().getQueryExecutor(q, 1000), pref, unitType);
		// The file must land in the directory named by the datafiledir property, under user<id>.
		assertEquals(new File(System.getProperty("datafiledir"), "user" + user.getId()).getAbsoluteFile(), f.getParentFile().getAbsoluteFile());
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void csvExportInUsUnits() throws Exception
	{
		String[] lines = export(query("csv"), UnitType.US).split("\\R");
		assertEquals("Export settings name: My query/1", lines[0]);
		assertEquals("Export timeframe: Between 01/01/2020 00:00:00 and 01/02/2020 00:00:00", lines[1]);
		assertEquals("Timezone: GMT-05:00", lines[4]);
		assertEquals("Line#,Date,\"Temperature (S-TMB-M002 " + key(temp) + "), *F, North wall\",\"RH (S-THB-M002 " + key(rh) + "), %\"", lines[5]);
		assertEquals("1,01/01/20 00:00:00,68.00,45.25", lines[6]);
		assertEquals("2,01/01/20 00:01:00,\"-2,128.09\",", lines[7]);
		assertEquals(8, lines.length);
	}

	@Test
	public void csvExportInSiUnitsWithTheOtherFormats() throws Exception
	{
		// With #.###,## the dot groups thousands and the comma marks decimals, and (###) wraps
		// negatives in brackets, so -1200.05 becomes (1.200,05). The 12H format turns 00:00 into
		// 12:00:00 AM. Without the settings header or the line-number column, lines[0] is the
		// column header, and Date and Time get separate columns.
		pref.setPositiveNumberFormat("#.###,##");
		pref.setNegativeNumberFormat("(###)");
		pref.setColumnSeparator("semicolon");
		pref.setTimeFormat("12H");
		pref.setSeparateDateAndTime(1);
		pref.setIncludeLineNumber(0);
		pref.setIncludeExportSettingsInHeader(0);
		pref.setIncludeSensorLabel(0);
		String[] lines = export(query("csv"), UnitType.SI).split("\\R");
		assertEquals("Date;Time;Temperature (S-TMB-M002 " + key(temp) + "), *C;RH (S-THB-M002 " + key(rh) + "), %", lines[0]);
		assertEquals("01/01/20;12:00:00 AM;20,00;45,25", lines[1]);
		assertEquals("01/01/20;12:01:00 AM;(1.200,05);", lines[2]);
	}

	@Test
	public void hwcsvExport() throws Exception
	{
		// hwcsv starts with a metadata block and puts the data after a dashed line. Its values are
		// written as stored, so 20.0 rather than 20.00.
		String hw = export(query("hwcsv"), UnitType.SI);
		assertTrue(hw, hw.startsWith("Data Format: \n  dateTimeDelimiter: \" \""));
		assertTrue(hw, hw.contains("Logger Info: \n - &1\n"));
		assertTrue(hw, hw.contains("    serialNumber: " + dep.getDeviceId().getSerialNumber() + "\n    memorySize"));
		assertTrue(hw, hw.contains("    deploymentNumber: " + dep.getId() + "\n"));
		assertTrue(hw, hw.contains("  - name: \"Temperature\"\n    type: value\n    unitName: \"*C\"\n"));
		assertTrue(hw, hw.contains("    OMPartNumber: S-THB-M002\n    OMUnitIndex: 0\n    OMChannelType: 2\n"));
		// data[0] is the dashed line itself, so the column header is data[1].
		String[] data = hw.substring(hw.indexOf("------------")).split("\\R");
		assertEquals("\"#\",\"Time, GMT-05:00\",\"Temp, *C, North wall\",\"RH, %\"", data[1]);
		assertEquals("1,01/01/20 00:00:00,20.0,45.25", data[2]);
		assertEquals("2,01/01/20 00:01:00,-1200.05,", data[3]);
	}

	@Test
	public void hwcsvGivesScaledSeriesTheirChannelType() throws Exception
	{
		// Adding an active scaled series to the temperature sensor gives that part OMChannelType
		// 12, while RH keeps 2.
		ScaledSeries ss = new ScaledSeries();
		ss.setDeviceSensorId(temp);
		ss.setName("Heat");
		ss.setUnit("kJ");
		ss.setScalingType(0);
		ss.setMultiplier(2.0);
		ss.setOffset(0.0);
		ss.setDecimalPrecision(0);
		ss.setIsActive(true);
		temp.getScaledSeriesCollection().add(Fixtures.persist(ss));
		String hw = export(query("hwcsv"), UnitType.SI);
		assertTrue(hw, hw.contains("    OMPartNumber: S-TMB-M002\n    OMUnitIndex: 0\n    OMChannelType: 12\n"));
		assertTrue(hw, hw.contains("    OMPartNumber: S-THB-M002\n    OMUnitIndex: 0\n    OMChannelType: 2\n"));
	}

	@Test
	public void labelOfTheLatestInactiveDeviceSensor()
	{
		// Built in memory with no database. The same sensor has two inactive device links, ids 10
		// and 20, and the label must come from the one with id 20, the later and higher of the
		// two.
		Sensors sensor = new Sensors();
		sensor.setId(1);
		sensor.setSerialNumber("77-1");
		Devices device = new Devices();
		for (int id : new int[] {10, 20})
		{
			DeviceSensors ds = new DeviceSensors();
			ds.setId(id);
			ds.setSensorId(sensor);
			ds.setIsActive(false);
			ds.setSensorNotes("label " + id);
			device.getDeviceSensorsCollection().add(ds);
		}
		Deployments deployment = new Deployments();
		deployment.setDeviceId(device);
		DataQueryDeployment qd = new DataQueryDeployment();
		qd.setDeployment(deployment);
		DataQueryDeploymentSensor qs = new DataQueryDeploymentSensor();
		qs.setDataQueryDeploymentId(qd);
		qs.setSensor(sensor);
		SeriesInfo si = new SeriesInfo();
		si.setDataQueryDeploymentSensor(qs);
		assertEquals("label 20", SeriesHelper.getCurrentSensorLabel(si));
	}

	/** An SI export of the query has one temperature and one RH column, in that order. */
	private void assertTemperatureAndRhColumnsOnce(DataQuery q) throws Exception
	{
		// Leaving out the settings header puts the column header at lines[0]; only the first data
		// row is checked.
		pref.setIncludeExportSettingsInHeader(0);
		String[] lines = export(q, UnitType.SI).split("\\R");
		assertEquals("Line#,Date,\"Temperature (S-TMB-M002 " + key(temp) + "), *C, North wall\",\"RH (S-THB-M002 " + key(rh) + "), %\"", lines[0]);
		assertEquals("1,01/01/20 00:00:00,20.00,45.25", lines[1]);
	}

	@Test
	public void aSensorInTwoDeploymentsOfItsDevice() throws Exception
	{
		// A second deployment of the same device, with the temperature sensor selected again at
		// column position 3. The export must still show a single temperature column, so a sensor
		// reached through two deployments is not doubled.
		Deployments relaunch = new Deployments();
		relaunch.setDeviceId(dep.getDeviceId());
		relaunch.setUserId(user);
		relaunch.setTimeZone("America/New_York");
		relaunch.setIsActive(true);
		DataQuery q = query("csv");
		DataQueryDeployment qd = new DataQueryDeployment();
		qd.setDataQuery(q);
		qd.setDeployment(Fixtures.persist(relaunch));
		qd.setAllSensors(0);
		q.getDataQueryDeploymentList().add(Fixtures.persist(qd));
		DataQueryDeploymentSensor again = new DataQueryDeploymentSensor();
		again.setDataQueryDeploymentId(qd);
		again.setSensor(temp.getSensorId());
		again.setExportColumnSequenceNum(3);
		qd.getDataQueryDeploymentSensorList().add(Fixtures.persist(again));
		assertTemperatureAndRhColumnsOnce(q);
	}

	@Test
	public void statementsAreClosedAfterEachExport() throws Exception
	{
		// Statements made through the wrapped connections are collected here. The two exports make
		// four in all, and each must be closed once its export returns.
		List<Statement> made = new ArrayList<Statement>();
		try (Connection c = Fixtures.connection())
		{
			QueryExecutorFactory.getInstance().getQueryExecutor(query("csv"), 1000).exportDataToFile(Fixtures.recording(c, made), pref, UnitType.SI);
			QueryExecutorFactory.getInstance().getQueryExecutor(query("fawn"), 1000).exportDataToJson(Fixtures.recording(c, made), pref, UnitType.US);
			assertEquals(4, made.size());
			for (Statement s : made)
				assertTrue(s.isClosed());
		}
	}

	@Test
	public void excelExport() throws Exception
	{
		// Counting workbook temporary files before and after shows the export leaves none behind.
		int tempFiles = Fixtures.workbookTempFiles();
		File f = export(QueryExecutorFactory.getInstance().getQueryExecutor(query("xlsx"), 1000), pref, UnitType.US);
		assertEquals(tempFiles, Fixtures.workbookTempFiles());
		assertTrue(f.getName().endsWith(".xlsx"));
		try (XSSFWorkbook wb = new XSSFWorkbook(f))
		{
			Sheet sheet = wb.getSheetAt(0);
			// The slash in the query name becomes a space in the sheet name.
			assertEquals("My query 1", sheet.getSheetName());
			assertEquals("Export settings name: My query/1", sheet.getRow(0).getCell(0).getStringCellValue());
			// Rows 0 to 3 hold the export settings and row 4 the bold column header.
			int header = 4;
			assertEquals("Line#", sheet.getRow(header).getCell(0).getStringCellValue());
			assertTrue(wb.getFontAt(sheet.getRow(header).getCell(2).getCellStyle().getFontIndex()).getBold());
			assertEquals("Temperature (S-TMB-M002 " + key(temp) + "), *F, North wall", sheet.getRow(header).getCell(2).getStringCellValue());
			// Values are numeric cells, converted to US units as in the CSV test. The RH cell of
			// the second row does not exist at all rather than being empty.
			assertEquals(Cell.CELL_TYPE_NUMERIC, sheet.getRow(header + 1).getCell(2).getCellType());
			assertEquals(68.0, sheet.getRow(header + 1).getCell(2).getNumericCellValue(), 1e-9);
			assertEquals(45.25, sheet.getRow(header + 1).getCell(3).getNumericCellValue(), 1e-9);
			assertEquals(-2128.09, sheet.getRow(header + 2).getCell(2).getNumericCellValue(), 1e-9);
			assertEquals(null, sheet.getRow(header + 2).getCell(3));
		}
	}

	@Test
	public void fawnJsonExport() throws Exception
	{
		Fixtures.observation(key(temp) + "x", T0 + 30000, "Temperature", "°C", 21.0); // a statistics row: FAWN has no field for it
		try (Connection c = Fixtures.connection())
		{
			@SuppressWarnings("unchecked")
			List<FawnObservation> obs = QueryExecutorFactory.getInstance().getQueryExecutor(query("fawn"), 1000)
					.exportDataToJson(c, pref, UnitType.US);
			// Two objects, one per reading time; the extra row at T0 + 30000 adds no third. Values
			// are US-unit strings, and fields with no data read NA.
			assertEquals(2, obs.size());
			FawnObservation first = obs.get(0);
			assertEquals(dep.getDeviceId().getSerialNumber(), first.getStationId());
			assertEquals("2020-01-01 00:00:00", first.getDateTime());
			assertEquals("68.0", first.getDryBulbAirTemp());
			assertEquals("45.25", first.getHumidity());
			assertEquals("NA", first.getWindSpeed());
			assertEquals("NA", obs.get(1).getHumidity());
			assertEquals("2020-01-01 00:01:00", obs.get(1).getDateTime());
		}
	}

	@Test
	public void onlyNewDataSinceEachSensorsLastReading() throws Exception
	{
		// Temperature was last read 1.5 hours ago, so of its readings at 2 and 1 hours ago only
		// the later one (2.0) is new. RH's last time of 0 is older than the one-day window, so the
		// window bounds it and its reading 2 hours ago counts as new. The T0 rows fall outside the
		// window. That leaves a header and two rows ordered by time: RH first with an empty
		// temperature column, then temperature.
		long now = System.currentTimeMillis();
		Fixtures.observation(key(temp), now - 7200000, "Temperature", "°C", 1.0);
		Fixtures.observation(key(temp), now - 3600000, "Temperature", "°C", 2.0);
		Fixtures.observation(key(rh), now - 7200000, "RH", "%", 50.0);
		DataQuery q = query("csv");
		q.setTimeRangeTypeId(Fixtures.rangeType("over_the_past"));
		q.setTimeTypeId(Fixtures.timeType("days"));
		q.setTimeValue(1);
		Map<String, Long> last = new HashMap<String, Long>();
		last.put(key(temp), now - 5400000);
		last.put(key(rh), 0L); // older than the window: the window wins
		QueryExecutor executor = QueryExecutorFactory.getInstance().getQueryExecutor(q, 1000, last);
		pref.setIncludeExportSettingsInHeader(0);
		File f = export(executor, pref, UnitType.SI);
		String[] lines = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).split("\\R");
		assertEquals(3, lines.length);
		assertTrue(lines[1], lines[1].endsWith(",,50.00"));
		assertTrue(lines[2], lines[2].endsWith(",2.00,"));
		// The generator reports the newest reading time written for each series, ready to be the
		// last times of the next run.
		Map<String, Long> next = executor.getFileGenerator().getLatestSensorMeasurementTimes();
		assertEquals(Long.valueOf(now - 3600000), next.get(key(temp)));
		assertEquals(Long.valueOf(now - 7200000), next.get(key(rh)));
	}

	private int rows(DataQuery q) throws Exception
	{
		pref.setIncludeExportSettingsInHeader(0);
		String csv = export(q, UnitType.SI);
		// Lines after the column header are data rows; an export reporting No data found counts as
		// zero.
		return csv.contains("No data found") ? 0 : csv.split("\\R").length - 1;
	}

	@Test
	public void everyTimeRange() throws Exception
	{
		// Adds a temperature reading 30 minutes old to the two reading times already at the
		// query's start and one minute later.
		Fixtures.observation(key(temp), System.currentTimeMillis() - 1800000, "Temperature", "°C", 5.0);
		DataQuery q = query("csv");
		// With the bound at the query's start, before excludes the start row, after keeps the
		// minute-one and recent rows, and between keeps only the start row. Ten minutes back
		// misses the 30-minute-old reading, one hour catches it, and 10000 days reaches past all
		// three reading times.
		q.setToDate(Fixtures.wallClock(1, 0));
		q.setTimeRangeTypeId(Fixtures.rangeType("before"));
		assertEquals(0, rows(q)); // strictly before
		q.setFromDate(Fixtures.wallClock(1, 0));
		q.setTimeRangeTypeId(Fixtures.rangeType("after"));
		assertEquals(2, rows(q)); // strictly after: the minute-one row and the recent one
		q.setToDate(Fixtures.wallClock(1, 0));
		q.setTimeRangeTypeId(Fixtures.rangeType("between"));
		assertEquals(1, rows(q)); // both ends included
		q.setTimeRangeTypeId(Fixtures.rangeType("over_the_past"));
		q.setTimeValue(10);
		q.setTimeTypeId(Fixtures.timeType("minutes"));
		assertEquals(0, rows(q));
		q.setTimeValue(1);
		q.setTimeTypeId(Fixtures.timeType("hours"));
		assertEquals(1, rows(q));
		q.setTimeValue(10000);
		q.setTimeTypeId(Fixtures.timeType("days"));
		assertEquals(3, rows(q));
	}

	@Test
	public void allSensorsOfADeployment() throws Exception
	{
		// The new sensor's measurement type is named unknown. With all sensors of the deployment
		// selected and none listed, the export must still hold only the temperature and RH columns
		// in order, so that sensor is left out.
		MeasurementTypes unknown = Fixtures.type("unknown", "unknown");
		Fixtures.sensor(dep, Fixtures.product("S-XXX", unknown, "?", "?", 0, 1, 12), unknown, "");
		DataQuery q = Fixtures.query("All", "csv", user, dep, Fixtures.wallClock(1, 0), Fixtures.wallClock(2, 0));
		q.getDataQueryDeploymentList().get(0).setAllSensors(1);
		assertTemperatureAndRhColumnsOnce(q);
	}

	@Test
	public void rowLimitRefusesTheExportAndWritesNoFile() throws Exception
	{
		// The directory listing is taken before the refused export and compared after it, showing
		// that no file was left behind.
		File userDir = new File(System.getProperty("datafiledir"), "user" + user.getId());
		String[] before = userDir.list();
		try
		{
			// A row limit of 3 makes the export throw TooManyQueryRowsException instead of writing
			// the file.
			export(QueryExecutorFactory.getInstance().getQueryExecutor(query("csv"), 3), pref, UnitType.SI);
			fail("3 rows reach a limit of 3");
		}
		catch (TooManyQueryRowsException expected)
		{
		}
		assertArrayEquals(before, userDir.list());
		assertEquals(3, rows(query("csv")) + 1); // two reading times under a limit of 1000
	}

	@Test
	public void fileNaming()
	{
		DataQuery q = query("csv");
		// The space and the slash in My query/1 become underscores, T0 is written in the query's
		// zone with its abbreviation, and the extension is taken from the given file.
		assertEquals("My_query_1_2020_01_01_00_00_00_EST.csv", ExportFileHelper.createNewFilename(new File("data_export1.csv"), q, T0));
		// env set to QA adds _QA before the extension; it is cleared in finally so no later test
		// sees it.
		System.setProperty("env", "QA");
		try
		{
			// é, the space and # each become one underscore, and Paris is six hours ahead of New
			// York at T0, giving 06_00_00 CET.
			assertEquals("R_seau__2_2020_01_01_06_00_00_CET_QA.xlsx", ExportFileHelper.createNewFilename("xlsx", "Réseau #2", "Europe/Paris", T0));
		}
		finally
		{
			System.clearProperty("env");
		}
	}
}
