/*
 * Builds data-warehouse rows for tests. Users, products, devices with their logger configurations,
 * measurement types, units, sensors and event types go through JPA, each committed in its own
 * transaction. Observation and event facts are inserted with plain JDBC on a fresh connection per
 * call. Those JDBC inserts read keys from the persisted entities, so the entities a fact refers to
 * must be made first: user, then config, then type and units, then sensor, then observations or
 * events.
 */
package com.quanora.data;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.persistence.EntityManager;

import com.quanora.Fixtures;
import com.quanora.dw.entity.Device;
import com.quanora.dw.entity.EventType;
import com.quanora.dw.entity.LoggerConfig;
import com.quanora.dw.entity.MeasurementType;
import com.quanora.dw.entity.Product;
import com.quanora.dw.entity.Sensor;
import com.quanora.dw.entity.UnitOfMeasure;
import com.quanora.dw.entity.User;
import com.quanora.dw.entity.manager.DwFacade;

/**
 * Rows that the tests make in the data warehouse, each with its own keys and serial numbers.
 */
public class DwFixtures
{
	/**
	 * Begins and commits a transaction for this one entity, so the row is committed before later
	 * JDBC inserts on a separate connection refer to it. The same instance is returned so calls
	 * can be chained.
	 */
	public static <T> T persist(T entity)
	{
		EntityManager em = DwFacade.getEntityManager();
		em.getTransaction().begin();
		em.persist(entity);
		em.getTransaction().commit();
		return entity;
	}

	public static Connection connection() throws SQLException
	{
		DwFacade.getEntityManager(); // the unit makes the tables
		// The URL, user and password come from the dw.jdbc.url, dw.jdbc.user and dw.jdbc.password
		// system properties, falling back to a local database that is created if it does not
		// exist. The caller owns the connection and must close it.
		return DriverManager.getConnection(System.getProperty("dw.jdbc.url", "jdbc:mariadb://localhost:3306/dw?createDatabaseIfNotExist=true"),
				System.getProperty("dw.jdbc.user", "root"), System.getProperty("dw.jdbc.password", ""));
	}

	public static User user(Integer auroraUserId)
	{
		User u = new User();
		u.setUserId(auroraUserId);
		u.setIsActive(true);
		return persist(u);
	}

	public static Product product(String code)
	{
		Product p = new Product();
		p.setProductCode(code);
		return persist(p);
	}

	/** A launch of the device, or of a new device when it is null. */
	public static LoggerConfig config(User user, String label, Device d)
	{
		// A new device gets a fresh serial and its own product row. product() persists a new
		// Product on every call, so repeated calls give several rows carrying the same code.
		if (d == null)
		{
			d = new Device();
			d.setSerialNumber(Fixtures.serial());
			d.setProduct(product("U30-NRC"));
			d.setFirmwareVersion("2.0");
			persist(d);
		}
		LoggerConfig c = new LoggerConfig();
		c.setDevice(d);
		c.setUser(user);
		c.setLabel(label);
		// Every configuration made here is deployment number 1, even a second one for the same
		// device.
		c.setDeploymentNumber(1);
		return persist(c);
	}

	public static MeasurementType type(String name, String shortName)
	{
		MeasurementType t = new MeasurementType();
		t.setMeasurementTypeName(name);
		t.setMeasurementTypeShort(shortName);
		return persist(t);
	}

	public static UnitOfMeasure unit(MeasurementType type, String unit)
	{
		UnitOfMeasure u = new UnitOfMeasure();
		u.setUnitOfMeasure(unit);
		u.setMeasurementType(type);
		return persist(u);
	}

	/** A sensor of the configuration showing 2 decimals in SI and 1 in US. */
	public static Sensor sensor(LoggerConfig config, String productCode, MeasurementType type, UnitOfMeasure si, UnitOfMeasure us, String notes)
	{
		Sensor s = new Sensor();
		// The id is derived from a fresh serial, kept below one billion so it fits an int; for
		// example, a serial of 12345678901 gives 345678901. The serial must be all digits or
		// parseLong throws, and the serial number comes from a second serial() call.
		s.setId((int) (Long.parseLong(Fixtures.serial()) % 1000000000));
		s.setSerialNumber(Fixtures.serial() + "-1");
		s.setProduct(product(productCode));
		s.setDevice(config.getDevice());
		s.setLoggerConfig(config);
		s.setMeasurementType(type);
		s.setSiUnit(si);
		s.setUsUnit(us);
		// SI is the default unit and no scaled unit is set, so observation() writes no scaled unit
		// key for sensors made here.
		s.setDefaultUnit(si);
		s.setScaled(false);
		s.setSiPrecision(2);
		s.setUsPrecision(1);
		s.setDataTypeId(1);
		s.setSensorNotes(notes);
		persist(s);
		// JPA does not add the new sensor to the configuration's in-memory list, so it is added
		// here for code that later reads config.getSensors().
		config.getSensors().add(s);
		return s;
	}

	public static EventType eventType(String name, boolean hasValue)
	{
		EventType t = new EventType();
		t.setEventType(name);
		t.setHasValue(hasValue);
		return persist(t);
	}

	public static void observation(Sensor s, long time, double si, double us, Double scaled) throws SQLException
	{
		try (Connection c = connection(); PreparedStatement ps = c.prepareStatement("insert into fact_observation (device_key, sensor_key,"
				+ " measurement_type_key, measurement_time, si_value, si_unit_key, us_value, us_unit_key, logger_config_key, scaled_value, scaled_unit_key)"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"))
		{
			// Parameters are bound by index, so binding 10 and 11 first changes nothing. The
			// scaled value and unit go through setObject because either may be null, and time is
			// epoch milliseconds.
			ps.setObject(10, scaled);
			ps.setObject(11, s.getScaledUnit() == null ? null : s.getScaledUnit().getUnitOfMeasureKey());
			ps.setInt(1, s.getDevice().getDeviceKey());
			ps.setInt(2, s.getSensorKey());
			ps.setInt(3, s.getMeasurementType().getMeasurementTypeKey());
			ps.setTimestamp(4, new Timestamp(time));
			ps.setDouble(5, si);
			ps.setInt(6, s.getSiUnit().getUnitOfMeasureKey());
			ps.setDouble(7, us);
			ps.setInt(8, s.getUsUnit().getUnitOfMeasureKey());
			ps.setInt(9, s.getLoggerConfig().getLoggerConfigKey());
			ps.executeUpdate();
		}
	}

	/** An event of the configuration; with a sensor, the event carries that sensor's SI and US value. */
	public static void event(LoggerConfig config, EventType type, Sensor sensor, long time, Double si, Double us) throws SQLException
	{
		// Without a sensor, the sensor key and both unit keys are passed as null. si and us are
		// passed as given, so an event without a value can leave them null. Each call opens and
		// closes its own connection.
		try (Connection c = connection(); PreparedStatement ps = c.prepareStatement("insert into fact_event (device_key, sensor_key,"
				+ " measurement_time, si_value, us_value, logger_config_key, event_type_key, si_unit_key, us_unit_key) values (?, ?, ?, ?, ?, ?, ?, ?, ?)"))
		{
			ps.setObject(8, sensor == null ? null : sensor.getSiUnit().getUnitOfMeasureKey());
			ps.setObject(9, sensor == null ? null : sensor.getUsUnit().getUnitOfMeasureKey());
			ps.setInt(1, config.getDevice().getDeviceKey());
			ps.setObject(2, sensor == null ? null : sensor.getSensorKey());
			ps.setTimestamp(3, new Timestamp(time));
			ps.setObject(4, si);
			ps.setObject(5, us);
			ps.setInt(6, config.getLoggerConfigKey());
			ps.setInt(7, type.getEventTypeKey());
			ps.executeUpdate();
		}
	}
}
