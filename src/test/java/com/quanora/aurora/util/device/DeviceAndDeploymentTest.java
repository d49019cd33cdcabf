/*
 * Tests device and deployment utilities against the persistence layer: device keys, data-usage
 * estimates for tcp and udp devices, plan and byte limits, provisioning of a new device,
 * communication status texts, map markers and bounds, and web service tokens. Setup gives every
 * test a 12-month plan of 10240 kB, rounded to whole kB, with an 80 percent byte rule and a -10
 * expiry rule. The device starts with 1 MB used, a contract ending 100 days from now, and a
 * connection expected in one hour. The plan number is a fresh serial, so lookups by plan number
 * find only this plan.
 */
package com.quanora.aurora.util.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import javax.persistence.EntityManager;

import org.junit.Before;
import org.junit.Test;

import com.quanora.Fixtures;
import com.quanora.aurora.entity.CommPlanByteEstimations;
import com.quanora.aurora.entity.CommPlanNotifications;
import com.quanora.aurora.entity.CommPlans;
import com.quanora.aurora.entity.ConfigurationTypes;
import com.quanora.aurora.entity.Connections;
import com.quanora.aurora.entity.DeploymentIntervals;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.DeviceModules;
import com.quanora.aurora.entity.Devices;
import com.quanora.aurora.entity.IntervalTypes;
import com.quanora.aurora.entity.MeasurementTypes;
import com.quanora.aurora.entity.ModuleTypes;
import com.quanora.aurora.entity.Modules;
import com.quanora.aurora.entity.PlanNotificationRules;
import com.quanora.aurora.entity.PreferenceChoices;
import com.quanora.aurora.entity.Preferences;
import com.quanora.aurora.entity.Products;
import com.quanora.aurora.entity.SubscriberWebservices;
import com.quanora.aurora.entity.Subscribers;
import com.quanora.aurora.entity.UserPreferences;
import com.quanora.aurora.entity.Users;
import com.quanora.aurora.entity.Webservices;
import com.quanora.aurora.entity.manager.AuroraFacade;
import com.quanora.aurora.entity.manager.DevicesFacade;
import com.quanora.aurora.util.deployment.DeploymentUtilities;
import com.quanora.aurora.util.mapping.DeploymentBounds;
import com.quanora.aurora.util.mapping.beans.Bounds;
import com.quanora.webservices.util.WebServiceSubscriber;

public class DeviceAndDeploymentTest
{
	/**
	 * Milliseconds in one day.
	 */
	private static final long DAY = 86400000L;

	private String planNum;
	private CommPlans plan;
	private Deployments dep;
	private Devices device;

	private static IntervalTypes intervalType(String name)
	{
		IntervalTypes t = new IntervalTypes();
		t.setIntervalType(name);
		return Fixtures.persist(t);
	}

	private static PlanNotificationRules rule(CommPlans plan, int percent)
	{
		PlanNotificationRules r = new PlanNotificationRules();
		r.setCommPlanId(plan);
		r.setPercentOfBytesLimit(percent);
		return Fixtures.persist(r);
	}

	/** A yearly plan of 10 MB, kB rounding, with a byte warning and an expiry warning. */
	@Before
	public void planAndDeployment()
	{
		planNum = Fixtures.serial();
		plan = new CommPlans();
		plan.setPlanNum(planNum);
		plan.setDuration(12);
		// bytesAllowed is in kB: 10240 kB is reported as 10.0 MB. bytesTransferred is in bytes.
		plan.setBytesAllowed(10240L);
		plan.setTrackingLen(12);
		plan.setRoundToKb(1);
		Fixtures.persist(plan);
		rule(plan, 80);
		// The negative percent is the rule that the plan-expiry warning checks below depend on.
		rule(plan, -10);
		dep = Fixtures.deployment(Fixtures.user());
		device = dep.getDeviceId();
		device.setCommPlanId(plan);
		// 1048576 bytes is 1 MB, which is 10 percent of the plan.
		device.setBytesTransferred(1048576L);
		device.setEndOfContract(System.currentTimeMillis() + 100 * DAY);
		dep.setNextExpectedConnectionTime(System.currentTimeMillis() + 3600000L);
		dep.setCurrentStatus("Logging");
	}

	@Test
	public void deviceKey()
	{
		String key = DeviceUtilities.createDeviceKey("20123456");
		// The key is 12 lowercase hex characters and the same serial always gives the same key;
		// validation accepts it in upper case too.
		assertTrue(key.matches("[0-9a-f]{12}"));
		assertEquals(key, DeviceUtilities.createDeviceKey("20123456"));
		assertNotEquals(key, DeviceUtilities.createDeviceKey("20123457"));
		assertTrue(DeviceUtilities.isDeviceKeyValid("20123456", key.toUpperCase()));
		assertFalse(DeviceUtilities.isDeviceKeyValid("20123457", key));
	}

	private void interval(String type, long amount)
	{
		DeploymentIntervals i = new DeploymentIntervals();
		i.setDeploymentId(dep);
		i.setIntervalTypeId(intervalType(type));
		// Amounts are in milliseconds: 300000 is 5 minutes and 3600000 is one hour.
		i.setAmount(amount);
		i.setIsActive(true);
		// Added to the deployment's collection, which is where dataUsage reads the intervals from.
		dep.getDeploymentIntervalsCollection().add(Fixtures.persist(i));
	}

	private void estimate(int numSensors, double log, double conn, double kb)
	{
		CommPlanByteEstimations e = new CommPlanByteEstimations();
		// The estimate row is matched on round power, sensor count and both intervals; kbPerCall
		// below looks up exactly these values.
		e.setRoundPower(0);
		e.setNumSensors(numSensors);
		e.setLogIntervalMin(log);
		e.setConnIntervalMin(conn);
		e.setKbPerCall(kb);
		Fixtures.persist(e);
	}

	private void commModule(String code)
	{
		ModuleTypes t = new ModuleTypes();
		t.setModuleType("communications");
		Modules m = new Modules();
		m.setModuleCode(code);
		m.setModuleTypes(Fixtures.persist(t));
		DeviceModules dm = new DeviceModules();
		dm.setDeviceId(device);
		dm.setModuleId(Fixtures.persist(m));
		dm.setIsActive((short) 1);
		device.getDeviceModulesCollection().add(Fixtures.persist(dm));
	}

	@Test
	public void dataUsageOfATcpDevice()
	{
		interval("logging", 300000);
		interval("day", 3600000);
		int numSensors = 7;
		MeasurementTypes temp = Fixtures.type("Temperature", "Temp");
		Products tmb = Fixtures.product("S-TMB-M002", temp, "°C", "°F", -40, 100, 12);
		for (int i = 0; i < numSensors; i++)
			Fixtures.sensor(dep, tmb, temp, "");
		estimate(numSensors, 5.0, 60.0, 2.0);
		assertEquals(2.0, DeviceUtilities.kbPerCall(0, numSensors, 5.0, 60.0, "tcp"), 0);

		Map<?, ?> usage = DeviceUtilities.dataUsage(dep);
		int daysLeft = DeviceUtilities.daysLeft(12);
		// One call an hour at 2 kB is 48 kB a day. Worked number: with 100 days left, 1048576 +
		// 2.0 × 24 × 1024 × 100 = 5963776 bytes, which is 5.6875 MB and rounds to 5.7.
		double estimated = Math.round((1048576 + 2.0 * 24 * 1024 * daysLeft) / 1024 / 1024 * 10) / 10.0;
		assertEquals(estimated, (Double) usage.get("estimatedBytesTransferred"), 1e-9);
		assertEquals(1.0, (Double) usage.get("actualBytesTransferred"), 0);
		assertEquals(10.0, (Double) usage.get("bytesAllowed"), 0);
		assertEquals("This Year", usage.get("trackingLabel"));

		// 512 kB left at 48 kB a day lasts about 10.7 days, which the exceed date below shows as
		// 10 days from now.
		plan.setBytesAllowed(1536L); // 1.5 MB: 0.5 MB left at 48 kB a day
		usage = DeviceUtilities.dataUsage(dep);
		assertEquals(1.5, (Double) usage.get("bytesAllowed"), 0);
		Locale locale = Locale.getDefault();
		// The limit must still come back as 1.5 under a locale that writes a decimal comma. The
		// finally block restores the default so later tests run in the usual locale.
		Locale.setDefault(Locale.GERMANY); // a decimal comma
		try
		{
			assertEquals(1.5, (Double) DeviceUtilities.dataUsage(dep).get("bytesAllowed"), 0);
		}
		finally
		{
			Locale.setDefault(locale);
		}
		SimpleDateFormat day = new SimpleDateFormat("M/d/yyyy");
		assertEquals(day.format(new Date(System.currentTimeMillis() + 10 * DAY)), usage.get("exceedDate"));
		plan.setBytesAllowed(256L); // a kB plan, used up
		device.setBytesTransferred(300L * 1024);
		// With 300 kB used on a 256 kB plan, the exceed date is today.
		assertEquals(day.format(new Date()), DeviceUtilities.dataUsage(dep).get("exceedDate"));
	}

	@Test
	public void dataUsageOfAUdpDevice()
	{
		commModule("cell-3g");
		// A device with a cell communications module is treated as udp.
		assertEquals("udp", DeviceUtilities.determineDeviceProtocol(device));
		interval("logging", 600000);
		interval("day", 3600000);
		// 0 sensors: ceil((-1 * 1.5 + 1) * 6) = -3 bytes of data, no reads:
		// 101 + 250 + 28 + 10 - 3 + 133 + 10 + 23 = 552 bytes, rounded up to 1 kB a call
		assertEquals(1.0, DeviceUtilities.udpKbPerCall(0, 0, 10.0, 60.0), 0);
		// 15 sensors every minute for a day: 31680 bytes, 548 in the first packet and 122 blocks read
		assertEquals(39.0, DeviceUtilities.udpKbPerCall(0, 15, 1.0, 1440.0), 0);
		Map<?, ?> usage = DeviceUtilities.dataUsage(dep);
		int daysLeft = DeviceUtilities.daysLeft(12);
		// Same formula as the tcp case, with 1.0 kB per call and an extra factor of 1.05.
		double estimated = Math.round((1048576 + 1.0 * 24 * 1024 * daysLeft * 1.05) / 1024 / 1024 * 10) / 10.0;
		assertEquals(estimated, (Double) usage.get("estimatedBytesTransferred"), 1e-9);
	}

	@Test
	public void planAndByteLimits()
	{
		assertFalse(DeviceUtilities.isPlanExpired(device));
		assertFalse(DeviceUtilities.isBytesExceeded(device));
		// 1 MB used out of 10 MB is 10 percent.
		assertEquals(Integer.valueOf(10), DeviceUtilities.determineUsagePercentage(device));
		assertEquals("Yearly", DeviceUtilities.determinePeriodLabel(device));
		// Ordered by id, so index 0 is the 80 percent rule and index 1 is the -10 expiry rule.
		// Only the byte rule is marked as sent.
		for (PlanNotificationRules r : AuroraFacade.getEntityManager()
				.createQuery("SELECT r FROM PlanNotificationRules r WHERE r.commPlanId.id = :id ORDER BY r.id", PlanNotificationRules.class)
				.setParameter("id", plan.getId()).getResultList())
		{
			CommPlanNotifications n = new CommPlanNotifications();
			n.setPlanNotificationRuleId(r);
			n.setNotificationSent(r.getPercentOfBytesLimit() > 0 ? 1 : 0);
			device.getCommPlanNotificationsCollection().add(n);
		}
		// Almost-exceeded follows the sent byte notification even at 10 percent use, and the
		// expiry warning stays off until its own notification is marked sent.
		assertTrue(DeviceUtilities.isBytesAlmostExceeded(device));
		assertFalse(DeviceUtilities.isPlanAlmostExpired(device));
		device.getCommPlanNotificationsCollection().get(1).setNotificationSent(1);
		assertTrue(DeviceUtilities.isPlanAlmostExpired(device));

		device.setBytesTransferred(10240L * 1024);
		assertTrue(DeviceUtilities.isBytesExceeded(device));
		// At the full 10240 kB the device counts as exceeded, and no longer as almost exceeded.
		assertFalse(DeviceUtilities.isBytesAlmostExceeded(device));
		device.setEndOfContract(System.currentTimeMillis() - DAY);
		assertTrue(DeviceUtilities.isPlanExpired(device));
		device.setRenewalPaid(1);
		// A paid renewal overrides a contract end date that has passed.
		assertFalse(DeviceUtilities.isPlanExpired(device));
		plan.setDuration(-1);
		device.setRenewalPaid(0);
		assertFalse(DeviceUtilities.isPlanExpired(device)); // never expires

		Calendar now = Calendar.getInstance();
		// daysLeft(1) counts the days left in the current month, today included.
		assertEquals(Integer.valueOf(now.getActualMaximum(Calendar.DAY_OF_MONTH) - now.get(Calendar.DAY_OF_MONTH) + 1), DeviceUtilities.daysLeft(1));
		plan.setRoundToKb(10);
		// A rounding of 10 kB gives power 1.
		assertEquals(Integer.valueOf(1), DeviceUtilities.roundToPower(plan));
	}

	@Test
	public void provisioningANewDevice() throws Exception
	{
		Products product = new Products();
		product.setProductCode("RX3000-" + planNum);
		product.setMemory(4096);
		product.setVersionNumber("1.2");
		Fixtures.persist(product);
		intervalType("logging");
		intervalType("day");
		for (String type : new String[] {"fileprefix", "description", "savetext"})
		{
			ConfigurationTypes t = new ConfigurationTypes();
			t.setConfigurationType(type);
			Fixtures.persist(t);
		}
		Modules cell = new Modules();
		cell.setModuleCode("cell-3g");
		Fixtures.persist(cell);

		Devices newDevice = new Devices();
		newDevice.setSerialNumber(Fixtures.serial());
		// The product is found by its code, the module by its id and the plan by its number; all
		// three were persisted above.
		Deployments created = DeviceUtilities.createNewDeployment(newDevice, product.getProductCode(), cell.getId(), planNum);
		Devices made = new DevicesFacade().findBySerialNumber(newDevice.getSerialNumber());
		assertEquals(1, made.getDeviceModulesCollection().size());
		assertEquals("udp", DeviceUtilities.determineDeviceProtocol(made)); // a cell device

		EntityManager em = AuroraFacade.getEntityManager();
		// Clearing the context makes the asserts read what provisioning stored rather than objects
		// held in memory.
		em.clear();
		Deployments back = em.find(Deployments.class, created.getId());
		Devices d = back.getDeviceId();
		assertEquals(newDevice.getSerialNumber(), d.getSerialNumber());
		assertEquals(Integer.valueOf(4096), d.getMemory());
		assertEquals(plan.getId(), d.getCommPlanId().getId());
		assertEquals(Long.valueOf(0), d.getBytesTransferred());
		assertEquals("UTC", back.getTimeZone());
		assertEquals("New device", back.getCurrentStatus());
		assertEquals(2, back.getActiveDeploymentIntervalsCollection().size());
		assertEquals(3, back.getActiveConfigurationsCollection().size());
		// One notification per rule of the plan, so two.
		assertEquals(2, d.getCommPlanNotificationsCollection().size());
		assertEquals("cell-3g", d.getActiveDeviceModulesCollection().get(0).getModuleId().getModuleCode());
		Calendar end = Calendar.getInstance();
		// The expected end is now plus 7 days plus 12 months, the plan's duration.
		end.add(Calendar.DAY_OF_YEAR, 7);
		end.add(Calendar.MONTH, 12);
		assertEquals(end.getTimeInMillis(), d.getEndOfContract(), 3600000); // loose: the clock of a test machine can be stepped

		Devices unknownPlan = new Devices();
		unknownPlan.setSerialNumber(Fixtures.serial());
		try
		{
			// An unknown plan number must make provisioning throw.
			DeviceUtilities.createNewDeployment(unknownPlan, product.getProductCode(), cell.getId(), "no-such-plan");
			fail("a deployment without a plan");
		}
		catch (Exception expected)
		{
		}
	}

	@Test
	public void deploymentStatus()
	{
		// A logging deployment whose next connection is still ahead gets code 0.
		assertEquals(0, DeploymentUtilities.commStatusCode(dep));
		assertEquals("Device is operating normally and is within the normal calling schedule", DeploymentUtilities.commStatusText(0, dep));
		assertTrue(DeploymentUtilities.upcomingConnection(dep).matches("<span class='muted'>Next connection expected in (about 1 hour|\\d+ minutes)</span>"));
		assertTrue(DeploymentUtilities.upcomingConnectionWithPretty(dep).startsWith("<span class='muted'>Next connection expected "));
		dep.setCurrentStatus("Stopped");
		assertTrue(DeploymentUtilities.isStopped(dep));
		// A stopped deployment gets code 3; a status text starting with "Error" gets 9.
		assertEquals(3, DeploymentUtilities.commStatusCode(dep));
		dep.setCurrentStatus("Error: bad sensor");
		assertEquals(9, DeploymentUtilities.commStatusCode(dep));
		// Three hours past the expected connection makes the deployment late.
		dep.setNextExpectedConnectionTime(System.currentTimeMillis() - 3 * 3600000L);
		assertTrue(DeploymentUtilities.isLate(dep));
		assertEquals(7, DeploymentUtilities.commStatusCode(dep)); // late before the error
		assertEquals("Device is 3 hours late", DeploymentUtilities.commStatusText(7, dep));
		assertEquals("<span class='alert'>Expected to connect about 3 hours ago</span>", DeploymentUtilities.upcomingConnection(dep));
		assertTrue(DeploymentUtilities.isWarning(7) && DeploymentUtilities.isDetails(3));
		// A next-connection time this close to zero is shown as awaiting the first call.
		dep.setNextExpectedConnectionTime(3L);
		assertEquals("<span class='muted'>Awaiting first call</span>", DeploymentUtilities.upcomingConnection(dep));
		assertEquals(DeploymentUtilities.CurrentStatus.INTERVAL_START, DeploymentUtilities.CurrentStatus.findText("Awaiting interval start"));
		// findText returns null when no constant has the given text.
		assertNull(DeploymentUtilities.CurrentStatus.findText("logging"));

		// With no stored connections, the last connection is null.
		assertNull(DeploymentUtilities.lastConnection(dep));
		for (long t : new long[] {1588291200000L, 1588294800000L})
		{
			Connections c = new Connections();
			c.setDeploymentId(dep);
			c.setConnectedAt(t);
			c.setIsActive((short) 1);
			Fixtures.persist(c);
		}
		// The later of the two connections, one hour (3600000 ms) apart, is returned.
		assertEquals(Long.valueOf(1588294800000L), DeploymentUtilities.lastConnection(dep));
		dep.setTimeZone("America/New_York");
		// The time is formatted in the deployment's own time zone.
		assertEquals("04/30/20 9:00 PM EDT", DeploymentUtilities.formattedLastConnection(dep, 1588294800000L));
		assertEquals("Greenhouse", DeploymentUtilities.description(dep));
		dep.setDescription("");
		// An empty description falls back to the device's serial number.
		assertEquals("Serial Number " + device.getSerialNumber(), DeploymentUtilities.description(dep));
	}

	@Test
	public void mapMarkerText()
	{
		dep.setLatitude(41.7);
		dep.setLongitude(-70.6);
		dep.setDescription("Bay & pier");
		MeasurementTypes temp = Fixtures.type("Temperature", "Temp");
		Fixtures.sensor(dep, Fixtures.product("S-TMB-M002", temp, "°C", "°F", -40, 100, 12), temp, "Water");
		Preferences p = new Preferences();
		p.setPreference("UnitSystem");
		PreferenceChoices us = new PreferenceChoices();
		us.setPreferenceChoice("US");
		us.setPreferenceId(Fixtures.persist(p));
		UserPreferences up = new UserPreferences();
		up.setUserId(dep.getUserId());
		up.setPreferenceChoiceId(Fixtures.persist(us));
		up.setIsActive(true);
		// A US unit-system preference for the deployment's user, which is why the marker shows the
		// sensor in °F.
		dep.getUserId().getUserPreferencesCollection().add(Fixtures.persist(up));
		// compileMarkerText takes only an id, so the deployment is saved first for it to read
		// back.
		new com.quanora.aurora.entity.manager.DeploymentsFacade().save(dep);

		String text = DeploymentUtilities.compileMarkerText(dep.getId());
		// The marker line starts with "latitude,longitude" followed by a tab.
		assertTrue(text, text.startsWith("41.7,-70.6\t<span"));
		// The description is HTML-escaped, so & becomes &amp;.
		assertTrue(text, text.contains("Name: Bay &amp; pier<br/><span class='muted'>Next connection expected"));
		assertTrue(text, text.contains("Water: °F<br/></span>\thttp://localhost/onset/symbols/activity.gif\n"));
		// An id that matches no deployment gives an empty string.
		assertEquals("", DeploymentUtilities.compileMarkerText(-1));
	}

	private static Deployments at(Users user, Double lat, Double lon, boolean active)
	{
		Deployments d = Fixtures.deployment(user);
		d.setLatitude(lat);
		d.setLongitude(lon);
		d.setIsActive(active);
		// Returns the saved deployment, which the serial bounds test uses later.
		return new com.quanora.aurora.entity.manager.DeploymentsFacade().save(d);
	}

	@Test
	public void mapBounds()
	{
		Users user = Fixtures.user();
		// A unique user name, so the lookup by name finds only this user.
		user.setUserName("u" + Fixtures.serial());
		Fixtures.persist(user);
		Deployments first = at(user, 41.5, -70.7, true);
		at(user, 42.4, -71.1, true);
		// Inactive, so it must not widen the bounds.
		at(user, -10.0, 100.0, false);
		// Lacks a latitude, so its longitude of -150 must not set the left edge.
		at(user, null, -150.0, true);
		DeploymentBounds db = new DeploymentBounds();
		// Bounds looked up by user name and by user id must agree: longitude -71.1 to -70.7 and
		// latitude 41.5 to 42.4, from the two active deployments that have both coordinates.
		for (Bounds b : Arrays.asList(db.determineDeploymentBoundsByUserName(user.getUserName()), db.determineDeploymentBoundsByUserId(user.getId())))
		{
			assertEquals(-71.1, b.getLeft(), 0);
			assertEquals(-70.7, b.getRight(), 0);
			assertEquals(41.5, b.getBottom(), 0);
			assertEquals(42.4, b.getTop(), 0);
		}
		Bounds one = db.determineDeploymentBoundsBySerial(first.getDeviceId().getSerialNumber());
		assertEquals(-70.7, one.getLeft(), 0);
		// Bounds of a single deployment collapse to one point.
		assertEquals(one.getLeft(), one.getRight());
		// For an empty list of deployments, the edges stay null.
		assertNull(db.calculateMinMaxBounds(Collections.<Deployments>emptyList()).getTop());
		for (Runnable unknown : new Runnable[] {() -> db.determineDeploymentBoundsBySerial("none"), () -> db.determineDeploymentBoundsByUserName("nobody-" + Fixtures.serial())})
		{
			try
			{
				unknown.run();
				fail("unknown");
			}
			catch (RuntimeException expected)
			{
				// Both lookups of an unknown key throw a RuntimeException whose message ends in
				// "was not found."
				assertTrue(expected.getMessage().endsWith("was not found."));
			}
		}
	}

	@Test
	public void webServiceToken()
	{
		String token = "t" + Fixtures.serial();
		Subscribers s = new Subscribers();
		s.setToken(token);
		s.setDescription("Growers' co-op");
		Fixtures.persist(s);
		Webservices ws = new Webservices();
		ws.setName("observations");
		ws.setMethod("GET");
		SubscriberWebservices grant = new SubscriberWebservices();
		grant.setSubscriberId(s);
		grant.setWebserviceId(Fixtures.persist(ws));
		grant.setHits(4);
		s.getSubscriberWebservicesCollection().add(Fixtures.persist(grant));

		// The service name and the HTTP method are matched regardless of case.
		assertTrue(WebServiceSubscriber.validateToken("Observations", "get", token));
		assertFalse(WebServiceSubscriber.validateToken("observations", "POST", token));
		assertFalse(WebServiceSubscriber.validateToken("observations", "GET", "unknown-" + token));
		AuroraFacade.getEntityManager().clear();
		// The hit count rose from 4 to 5 across the three calls, so only one of them counted.
		assertEquals(Integer.valueOf(5), AuroraFacade.getEntityManager().find(SubscriberWebservices.class, grant.getId()).getHits());
	}
}
