/*
 * Test helpers that create rows in the aurora database through AuroraFacade's EntityManager, each
 * persist in its own committed transaction, wiring each new child into its parent's in-memory
 * collection so the graph can be walked without reloading. Helpers build on one another: product
 * makes units and measures, deployment makes a device, sensor attaches to a deployment's device,
 * and query ties sensors to a deployment. Raw JDBC helpers insert observations and record the
 * statements a connection makes.
 */
package com.quanora;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.persistence.EntityManager;

import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.Devices;
import com.quanora.aurora.entity.MeasurementTypes;
import com.quanora.aurora.entity.ProductMeasures;
import com.quanora.aurora.entity.Products;
import com.quanora.aurora.entity.Sensors;
import com.quanora.aurora.entity.UnitOfMeasures;
import com.quanora.aurora.entity.Users;
import com.quanora.aurora.entity.datadelivery.DataQuery;
import com.quanora.aurora.entity.datadelivery.DataQueryDeployment;
import com.quanora.aurora.entity.datadelivery.DataQueryDeploymentSensor;
import com.quanora.aurora.entity.datadelivery.DataQueryFileFormat;
import com.quanora.aurora.entity.datadelivery.DataQueryTimeRangeType;
import com.quanora.aurora.entity.datadelivery.DataQueryTimeType;
import com.quanora.aurora.entity.datadelivery.ExportPreference;
import com.quanora.aurora.entity.manager.AuroraFacade;

/**
 * Rows that the tests make in the aurora database, each with its own keys and serial numbers.
 */
public class Fixtures
{
	/**
	 * The seed is the last six digits of the current millis times 100, e.g. 1234567 ms gives
	 * 23456700; each serial adds one and 10,000,000, so the first is 10000000 + 23456701 =
	 * 33456701.
	 */
	private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 1000000 * 100);

	/**
	 * Sets datafiledir to target/exports only when no value was given, so a -D setting wins; it
	 * runs once when the class loads, before any helper.
	 */
	static
	{
		System.setProperty("datafiledir", System.getProperty("datafiledir", "target/exports"));
	}

	/** The wall clock of a day of January 2020, as DataQuery holds it (read in the JVM's zone). */
	public static Date wallClock(int day, int hour)
	{
		Calendar c = Calendar.getInstance();
		// clear drops the current time's milliseconds and other fields, so the result is exactly
		// on the hour; the zone stays the JVM default.
		c.clear();
		c.set(2020, Calendar.JANUARY, day, hour, 0, 0);
		return c.getTime();
	}

	/** A new numeric serial number. */
	public static String serial()
	{
		return Long.toString(10000000L + SEQ.incrementAndGet());
	}

	public static <T> T persist(T entity)
	{
		EntityManager em = AuroraFacade.getEntityManager();
		// Each entity gets its own begin and commit, so it is in the database with its generated
		// id once this returns.
		em.getTransaction().begin();
		em.persist(entity);
		em.getTransaction().commit();
		return entity;
	}

	public static Connection connection() throws SQLException
	{
		return DriverManager.getConnection(System.getProperty("aurora.jdbc.url", "jdbc:mariadb://localhost:3306/aurora?createDatabaseIfNotExist=true"),
				System.getProperty("aurora.jdbc.user", "root"), System.getProperty("aurora.jdbc.password", ""));
	}

	/** The connection, adding each statement that it makes to the list. */
	public static Connection recording(Connection c, List<Statement> made)
	{
		// A dynamic proxy over Connection: every call goes to the real connection, and any
		// Statement it returns, prepared or callable ones included, is added to made so the caller
		// can inspect them afterwards.
		return (Connection) Proxy.newProxyInstance(Fixtures.class.getClassLoader(), new Class<?>[] {Connection.class}, (proxy, method, args) -> {
			try
			{
				Object result = method.invoke(c, args);
				if (result instanceof Statement)
					made.add((Statement) result);
				return result;
			}
			catch (InvocationTargetException e)
			{
				// Unwraps the reflection wrapper so callers see the exception the real connection
				// threw, not InvocationTargetException.
				throw e.getCause();
			}
		});
	}

	/** The temporary sheet files of streaming workbooks that are still on disk. */
	public static int workbookTempFiles()
	{
		// Sheet files of streaming workbooks are looked for under poifiles in java.io.tmpdir;
		// File.list gives null when that directory is missing, counted as zero.
		String[] files = new File(System.getProperty("java.io.tmpdir"), "poifiles").list((dir, name) -> name.startsWith("poi-sxssf-sheet"));
		return files == null ? 0 : files.length;
	}

	public static void observation(String sensorId, long timestamp, String type, String uom, double value) throws SQLException
	{
		AuroraFacade.getEntityManager(); // the unit makes the table
		// Opens a fresh JDBC connection per row and closes both statement and connection; the
		// timestamp is stored as the long given, with no time zone applied.
		try (Connection c = connection(); PreparedStatement ps = c.prepareStatement(
				"insert into observation (timestamp, sensor_id, measurement_type, uom, value) values (?, ?, ?, ?, ?)"))
		{
			ps.setLong(1, timestamp);
			ps.setString(2, sensorId);
			ps.setString(3, type);
			ps.setString(4, uom);
			ps.setDouble(5, value);
			ps.executeUpdate();
		}
	}

	public static MeasurementTypes type(String name, String shortName)
	{
		MeasurementTypes t = new MeasurementTypes();
		t.setMeasurementType(name);
		t.setMeasurementTypeShort(shortName);
		return persist(t);
	}

	public static UnitOfMeasures unit(MeasurementTypes type, String unit)
	{
		UnitOfMeasures u = new UnitOfMeasures();
		u.setUnitOfMeasure(unit);
		u.setMeasurementTypeId(type);
		u.setIsActive(true);
		// Adding to the type's collection in memory lets product find an existing unit through it
		// without reloading the type.
		type.getUnitOfMeasuresCollection().add(u);
		return persist(u);
	}

	/** A product with one measure of the type in SI (default) and one in US, both over min..max. */
	public static Products product(String code, MeasurementTypes type, String siUnit, String usUnit, float min, float max, int bits)
	{
		Products p = new Products();
		p.setProductCode(code);
		p.setMinValueReal(min);
		p.setMaxValueReal(max);
		persist(p);
		measure(p, type, unit(type, siUnit), true, min, max, bits);
		// When the US unit equals the SI unit, the first unit in the type's collection is reused
		// instead of making a duplicate row; that is the SI unit only if the type had no units
		// before this call.
		measure(p, type, usUnit.equals(siUnit) ? type.getUnitOfMeasuresCollection().get(0) : unit(type, usUnit), false, min, max, bits);
		return p;
	}

	private static void measure(Products p, MeasurementTypes type, UnitOfMeasures unit, boolean si, float min, float max, int bits)
	{
		ProductMeasures pm = new ProductMeasures();
		pm.setProductId(p);
		pm.setMeasurementTypeId(type);
		pm.setUnitOfMeasureId(unit);
		pm.setIsActive(true);
		pm.setIsSi((short) (si ? 1 : 0));
		pm.setIsDefaultValue((short) (si ? 1 : 0));
		pm.setMinValueReal(min);
		pm.setMaxValueReal(max);
		pm.setSensorBitSize(bits);
		p.getProductMeasuresCollection().add(persist(pm));
	}

	/** A device with a deployment in New York and no sensors yet. */
	public static Deployments deployment(Users user)
	{
		Devices d = new Devices();
		d.setSerialNumber(serial());
		// Each deployment gets its own new product row with code U30-NRC rather than a shared one,
		// and its device a fresh serial.
		d.setProductId(persist(productOnly("U30-NRC")));
		persist(d);
		Deployments dep = new Deployments();
		dep.setDeviceId(d);
		dep.setUserId(user);
		dep.setTimeZone("America/New_York");
		dep.setDescription("Greenhouse");
		dep.setIsActive(true);
		dep.setIsSi(true);
		return persist(dep);
	}

	private static Products productOnly(String code)
	{
		Products p = new Products();
		p.setProductCode(code);
		return p;
	}

	public static DeviceSensors sensor(Deployments dep, Products product, MeasurementTypes type, String notes)
	{
		Sensors s = new Sensors();
		// The sensor serial is a fresh serial with -1 appended, e.g. 33456702-1.
		s.setSerialNumber(serial() + "-1");
		s.setProductId(product);
		s.setMeasurementTypeId(type);
		s.setIsFlexsmart(false);
		persist(s);
		DeviceSensors ds = new DeviceSensors();
		ds.setDeviceId(dep.getDeviceId());
		ds.setSensorId(s);
		ds.setIsActive(true);
		ds.setSensorNotes(notes);
		// Channel numbers count from 1 by the device's in-memory sensor list, so they follow the
		// order sensors are made through this helper; sensors not in that list are not counted.
		ds.setChannelNumber(dep.getDeviceId().getDeviceSensorsCollection().size() + 1);
		dep.getDeviceId().getDeviceSensorsCollection().add(ds);
		return persist(ds);
	}

	public static Users user()
	{
		return persist(new Users());
	}

	/** Comma separated, MM/dd/yy 24 hour dates, line numbers, settings and labels. */
	public static ExportPreference preference(Users user)
	{
		ExportPreference p = new ExportPreference();
		p.setUser(user);
		p.setDateFormat("MM dd yy");
		p.setDateSeparator("/");
		p.setTimeFormat("24H");
		p.setPositiveNumberFormat("#,###.##");
		p.setNegativeNumberFormat("-###");
		p.setColumnSeparator("comma");
		p.setIncludeExportSettingsInHeader(1);
		p.setIncludeLineNumber(1);
		p.setSeparateDateAndTime(0);
		p.setIncludeSensorLabel(1);
		p.setIncludeSensorSn(1);
		return persist(p);
	}

	/** A query of the sensors in column order, over the range "between" from..to (New York wall clock). */
	public static DataQuery query(String name, String format, Users user, Deployments dep, Date from, Date to, DeviceSensors... sensors)
	{
		DataQuery q = new DataQuery();
		q.setQueryName(name);
		q.setTimezone("America/New_York");
		q.setFromDate(from);
		q.setToDate(to);
		// Every call makes a new range type and file format row rather than looking up an existing
		// one with that value.
		q.setTimeRangeTypeId(rangeType("between"));
		q.setFileFormat(fileFormat(format));
		q.setUser(user);
		// Events and merging of like sensors are off, and only the listed sensors are exported,
		// not all of the deployment's.
		q.setIncludeEvents(0);
		q.setMergeLikeSensors(0);
		persist(q);
		DataQueryDeployment qd = new DataQueryDeployment();
		qd.setDataQuery(q);
		qd.setDeployment(dep);
		qd.setAllSensors(0);
		q.getDataQueryDeploymentList().add(persist(qd));
		int seq = 0;
		for (DeviceSensors ds : sensors)
		{
			DataQueryDeploymentSensor s = new DataQueryDeploymentSensor();
			s.setDataQueryDeploymentId(qd);
			s.setSensor(ds.getSensorId());
			s.setExportColumnSequenceNum(++seq);
			qd.getDataQueryDeploymentSensorList().add(persist(s));
		}
		return q;
	}

	public static DataQueryTimeRangeType rangeType(String value)
	{
		DataQueryTimeRangeType t = new DataQueryTimeRangeType();
		t.setValue(value);
		return persist(t);
	}

	public static DataQueryTimeType timeType(String value)
	{
		DataQueryTimeType t = new DataQueryTimeType();
		t.setValue(value);
		return persist(t);
	}

	public static DataQueryFileFormat fileFormat(String value)
	{
		DataQueryFileFormat f = new DataQueryFileFormat();
		f.setFileFormat(value);
		return persist(f);
	}
}
