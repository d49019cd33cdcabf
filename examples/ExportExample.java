/*
 * Builds a small aurora data set, exports it to CSV and prints the result. Every entity goes
 * through save, which commits one transaction per object, so each row is written before anything
 * that refers to it. sensor builds the measurement type, unit, product, product measure, sensor
 * and device link for one channel. main then inserts observation rows with plain JDBC and builds a
 * one-hour CSV query, an export preference and per-sensor columns. It runs the query executor on
 * that same JDBC connection, so the export reads rows inserted on it. The static entity manager
 * must be set in main before the first save.
 */
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.TimeZone;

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
import com.quanora.aurora.entity.datadelivery.ExportPreference;
import com.quanora.aurora.entity.manager.AuroraFacade;
import com.quanora.datadelivery.QueryExecutorFactory;
import com.quanora.measurement.UnitType;

/**
 * Saves a device with a temperature and an RH sensor, a few readings and a CSV query over the
 * last hour in the aurora database, runs the export and prints the file.
 */
public class ExportExample
{
	/**
	 * Shared by save and sensor; it stays null until main assigns it, so any save before that
	 * throws a NullPointerException.
	 */
	static EntityManager em;

	/**
	 * Persists one entity in its own begin/commit pair and returns the same object, so a call can
	 * be nested as an argument, as in setProductId(save(logger)).
	 */
	static <T> T save(T entity)
	{
		em.getTransaction().begin();
		em.persist(entity);
		em.getTransaction().commit();
		return entity;
	}

	/**
	 * Each call creates new type, unit, product and measure rows rather than reusing existing
	 * ones, so two calls give two independent products. Each object is saved before the next one
	 * refers to it. Adding each saved child to its parent's collection keeps the in-memory graph
	 * listing the new row without a reload.
	 */
	static Sensors sensor(Devices device, String serial, String type, String shortType, String unit, float min, float max)
	{
		MeasurementTypes t = new MeasurementTypes();
		t.setMeasurementType(type);
		t.setMeasurementTypeShort(shortType);
		save(t);
		UnitOfMeasures u = new UnitOfMeasures();
		u.setUnitOfMeasure(unit);
		u.setMeasurementTypeId(t);
		u.setIsActive(true);
		t.getUnitOfMeasuresCollection().add(save(u));
		Products p = new Products();
		// Only the type "RH" gets the first product code; any other type, here "Temperature", gets
		// the second.
		p.setProductCode(type.equals("RH") ? "S-THB-M002" : "S-TMB-M002");
		save(p);
		ProductMeasures pm = new ProductMeasures();
		pm.setProductId(p);
		pm.setMeasurementTypeId(t);
		pm.setUnitOfMeasureId(u);
		pm.setIsActive(true);
		pm.setIsSi((short) 1);
		pm.setIsDefaultValue((short) 1);
		pm.setMinValueReal(min);
		pm.setMaxValueReal(max);
		pm.setSensorBitSize(12);
		p.getProductMeasuresCollection().add(save(pm));
		Sensors s = new Sensors();
		s.setSerialNumber(serial);
		s.setProductId(p);
		s.setMeasurementTypeId(t);
		s.setIsFlexsmart(false);
		save(s);
		DeviceSensors ds = new DeviceSensors();
		ds.setDeviceId(device);
		ds.setSensorId(s);
		ds.setIsActive(true);
		device.getDeviceSensorsCollection().add(save(ds));
		return s;
	}

	public static void main(String[] args) throws Exception
	{
		// Writes the property back so it always has a value: one given with -D is kept, otherwise
		// target/exports is used.
		System.setProperty("datafiledir", System.getProperty("datafiledir", "target/exports"));
		em = AuroraFacade.getEntityManager();
		// Keeps the last eight decimal digits of the clock, without leading zeros; for example
		// 1700000012345 % 100000000 gives "12345", and values repeat after 100000000 ms.
		String serial = Long.toString(System.currentTimeMillis() % 100000000L);
		Users user = save(new Users());
		Devices device = new Devices();
		device.setSerialNumber(serial);
		Products logger = new Products();
		logger.setProductCode("U30-NRC");
		device.setProductId(save(logger));
		save(device);
		Deployments deployment = new Deployments();
		deployment.setDeviceId(device);
		deployment.setUserId(user);
		deployment.setTimeZone(TimeZone.getDefault().getID());
		deployment.setIsActive(true);
		save(deployment);
		// Sensor serials are the device serial plus "-1" and "-2"; the floats are each channel's
		// minimum and maximum real values.
		Sensors temp = sensor(device, serial + "-1", "Temperature", "Temp", "°C", -40, 100);
		Sensors rh = sensor(device, serial + "-2", "RH", "RH", "%", 0, 100);

		// Rounds down to a whole minute by integer division, for example 125000 ms becomes 120000
		// ms.
		long now = System.currentTimeMillis() / 60000 * 60000;
		// The URL, user and password come from system properties with local defaults. The
		// connection stays open through the export and is closed when the try block ends.
		try (Connection c = DriverManager.getConnection(System.getProperty("aurora.jdbc.url", "jdbc:mariadb://localhost:3306/aurora"),
				System.getProperty("aurora.jdbc.user", "root"), System.getProperty("aurora.jdbc.password", ""));
				PreparedStatement ps = c.prepareStatement("insert into observation (timestamp, sensor_id, measurement_type, uom, value) values (?, ?, ?, ?, ?)"))
		{
			// i runs 3, 2, 1, giving readings one, two and three minutes before now, all inside
			// the query window from now minus 3600000 ms to now.
			for (int i = 3; i > 0; i--)
			{
				// i / 4.0 is floating-point division, so temperatures are 20.75, 20.5 and 20.25,
				// and RH values are 47, 48 and 49.
				Object[][] rows = {{temp, "Temperature", "°C", 20.0 + i / 4.0}, {rh, "RH", "%", 50.0 - i}};
				for (Object[] r : rows)
				{
					ps.setLong(1, now - i * 60000L);
					// The sensor_id column gets the device serial, a colon and the sensor serial,
					// for example "12345:12345-1".
					ps.setString(2, serial + ":" + ((Sensors) r[0]).getSerialNumber());
					ps.setString(3, (String) r[1]);
					ps.setString(4, (String) r[2]);
					// The cast works because both value expressions are double and autobox to
					// Double in the Object array.
					ps.setDouble(5, (Double) r[3]);
					ps.executeUpdate();
				}
			}

			DataQueryFileFormat csv = new DataQueryFileFormat();
			csv.setFileFormat("csv");
			DataQueryTimeRangeType between = new DataQueryTimeRangeType();
			between.setValue("between");
			DataQuery query = new DataQuery();
			query.setQueryName("Example export");
			query.setTimezone(TimeZone.getDefault().getID());
			// The format and range-type rows are saved inside the setter calls, so they exist
			// before the query that refers to them.
			query.setFileFormat(save(csv));
			query.setTimeRangeTypeId(save(between));
			query.setFromDate(new Date(now - 3600000));
			query.setToDate(new Date(now));
			query.setUser(user);
			save(query);
			DataQueryDeployment qd = new DataQueryDeployment();
			qd.setDataQuery(query);
			qd.setDeployment(deployment);
			// Set to 0, and the two sensors are then attached one by one below.
			qd.setAllSensors(0);
			query.getDataQueryDeploymentList().add(save(qd));
			int column = 0;
			for (Sensors s : new Sensors[] {temp, rh})
			{
				DataQueryDeploymentSensor qs = new DataQueryDeploymentSensor();
				qs.setDataQueryDeploymentId(qd);
				qs.setSensor(s);
				// Pre-increment numbers the columns from 1: temperature is column 1 and RH is
				// column 2.
				qs.setExportColumnSequenceNum(++column);
				qd.getDataQueryDeploymentSensorList().add(save(qs));
			}

			ExportPreference pref = new ExportPreference();
			pref.setUser(user);
			pref.setDateFormat("yyyy MM dd");
			pref.setDateSeparator("-");
			pref.setTimeFormat("24H");
			pref.setPositiveNumberFormat("#,###.##");
			pref.setNegativeNumberFormat("-###");
			pref.setColumnSeparator("comma");
			pref.setIncludeExportSettingsInHeader(1);
			pref.setIncludeLineNumber(1);
			pref.setSeparateDateAndTime(0);
			pref.setIncludeSensorLabel(0);
			save(pref);

			// The executor reads the observations over connection c, so the rows inserted above
			// are visible to it, and formats values with the saved preference in SI units.
			File file = QueryExecutorFactory.getInstance().getQueryExecutor(query, 10000).exportDataToFile(c, pref, UnitType.SI);
			System.out.println("Exported " + file);
			// Reads the whole file at once and decodes it as UTF-8, so the °C unit prints intact.
			System.out.print(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		}
		// Reached only after the try block has closed the connection; an exception thrown earlier
		// leaves main through its throws clause instead.
		System.exit(0);
	}
}
