/*
 * Tests the alarm code end to end against the persistence layer: display state, condition
 * summaries in the user's units and scaling, alarm log entries, notification texts, the clean-up
 * that runs after a launch, and deployment events. A one-time setup merges the lookup rows keyed
 * by the OnsetEntityEnums ids. Each test then starts from a new deployment built through Fixtures,
 * with one temperature sensor and one tripped above-threshold alarm that has a single condition.
 * The alarm helper adds each alarm to the deployment's alarm collection, so deployment-level
 * status, logs and updates see every alarm the test creates.
 */
package com.quanora.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.quanora.Fixtures;
import com.quanora.aurora.entity.AlarmActionTypes;
import com.quanora.aurora.entity.AlarmActions;
import com.quanora.aurora.entity.AlarmConditionTypes;
import com.quanora.aurora.entity.AlarmConditions;
import com.quanora.aurora.entity.AlarmLogs;
import com.quanora.aurora.entity.Alarms;
import com.quanora.aurora.entity.ConditionValueModifiers;
import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.EventTypes;
import com.quanora.aurora.entity.Events;
import com.quanora.aurora.entity.MeasurementTypes;
import com.quanora.aurora.entity.OnsetEntityEnums.AlarmActionType;
import com.quanora.aurora.entity.OnsetEntityEnums.AlarmConditionType;
import com.quanora.aurora.entity.OnsetEntityEnums.ConditionValueModifier;
import com.quanora.aurora.entity.PreferenceChoices;
import com.quanora.aurora.entity.ScaledSeries;
import com.quanora.aurora.entity.UserPreferences;
import com.quanora.aurora.entity.manager.AuroraFacade;
import com.quanora.aurora.entity.manager.DeploymentsFacade;
import com.quanora.aurora.util.alarm.AlarmUtilities;
import com.quanora.aurora.util.alarmconditions.AlarmConditionsUtilities;
import com.quanora.aurora.util.event.EventUtilities;

public class AlarmTest
{
	/**
	 * Passed into the utilities and message builders, which take a logger as an argument.
	 */
	private static final Logger LOG = Logger.getLogger(AlarmTest.class);

	private Deployments dep;
	private DeviceSensors ds;
	/**
	 * The alarm built in setup: active, tripped, written to the device, tripped at 17:00 and
	 * cleared at 18:00 UTC.
	 */
	private Alarms alarm;
	/**
	 * The only condition of the setup alarm: high limit 25.0 with a tripped value of 30.5.
	 */
	private AlarmConditions condition;

	/** The lookup rows whose ids OnsetEntityEnums holds. */
	@BeforeClass
	public static void lookupRows()
	{
		// All the rows are written in one transaction, committed at the end of the method.
		EntityManager em = AuroraFacade.getEntityManager();
		em.getTransaction().begin();
		for (AlarmConditionType t : AlarmConditionType.values())
		{
			AlarmConditionTypes row = new AlarmConditionTypes();
			row.setId(t.getId());
			row.setAlarmType(t.getCommonName());
			// Only the sensor threshold type is marked as sensor level; every other condition type
			// gets 0.
			row.setSensorLevel(t == AlarmConditionType.SENSOR_THRESHOLD ? 1 : 0);
			// merge is used instead of persist, so a row that already exists with the same id is
			// updated rather than rejected as a duplicate key.
			em.merge(row);
		}
		// Indexed by ordinal, so the texts must follow the declaration order of
		// ConditionValueModifier; a fourth constant would throw ArrayIndexOutOfBoundsException.
		// The summary asserts depend on these exact words.
		String[] modifiers = {"Above", "Below", "Outside range"};
		for (ConditionValueModifier m : ConditionValueModifier.values())
		{
			ConditionValueModifiers row = new ConditionValueModifiers();
			row.setId(m.getId());
			row.setConditionValueModifier(modifiers[m.ordinal()]);
			em.merge(row);
		}
		for (AlarmActionType a : AlarmActionType.values())
		{
			AlarmActionTypes row = new AlarmActionTypes();
			row.setId(a.getId());
			// The enum constant name is stored as the action type text.
			row.setAlarmActionType(a.name());
			em.merge(row);
		}
		em.getTransaction().commit();
	}

	private static <T> T find(Class<T> type, int id)
	{
		// EntityManager.find returns null when no row has that id, and that null is passed on.
		return AuroraFacade.getEntityManager().find(type, id);
	}

	private static Date at(int hour)
	{
		// The fixed UTC time makes the expected texts independent of the machine's time zone.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear() zeroes the milliseconds and other leftover fields, so two calls with the same
		// hour give equal Dates; the log time assert relies on this.
		c.clear();
		c.set(2024, Calendar.MAY, 1, hour, 0, 0);
		return c.getTime();
	}

	private Alarms alarm(String serial, AlarmConditionType type, ConditionValueModifier modifier, DeviceSensors sensor)
	{
		Alarms a = new Alarms();
		a.setDeploymentId(dep);
		// Numbers alarms per deployment in creation order: the setup alarm gets 1 and the next one
		// gets 2.
		a.setAlarmNo((short) (dep.getAlarmsCollection().size() + 1));
		a.setSensorSerialNumber(serial);
		a.setAlarmTitle("Walk-in cooler");
		a.setIsActive(true);
		a.setIsTripped(true);
		a.setWrittenToDevice((short) 1);
		a.setToBeDeleted((short) 0);
		a.setTrippedAt(at(17));
		a.setClearedAt(at(18));
		AlarmConditions c = new AlarmConditions();
		c.setAlarmId(a);
		c.setConditionTypeId(find(AlarmConditionTypes.class, type.getId()));
		// System alarms pass a null modifier and a null sensor, which leaves both the modifier and
		// the channel number unset.
		c.setConditionValueModifierId(modifier == null ? null : find(ConditionValueModifiers.class, modifier.getId()));
		c.setDeviceSensorId(sensor);
		c.setHighLimit(25.0);
		c.setTrippedValue(30.5);
		c.setFormattedTrippedValue("30.5");
		c.setSensorChannelNumber(sensor == null ? null : sensor.getChannelNumber());
		c.setIsActive(true);
		a.getAlarmConditionsCollection().add(c);
		// One action is created for each AlarmActionType in declaration order, so index 0 is the
		// first type (used as the email action below) and index 1 is the second (used as the text
		// action).
		for (AlarmActionType t : AlarmActionType.values())
		{
			AlarmActions action = new AlarmActions();
			action.setAlarmId(a);
			action.setAlarmActionTypeId(find(AlarmActionTypes.class, t.getId()));
			action.setEmailAddress("ops@example.com");
			action.setTripAction((short) 1);
			action.setClearAction((short) 0);
			action.setIsActive(true);
			a.getAlarmActionsCollection().add(action);
		}
		// Adding the persisted alarm to the deployment's collection is what lets the
		// deployment-level status and updateAlarms find it.
		dep.getAlarmsCollection().add(Fixtures.persist(a));
		return a;
	}

	@Before
	public void deploymentWithASensorAlarm()
	{
		dep = Fixtures.deployment(Fixtures.user());
		dep.setCurrentStatus("Logging");
		MeasurementTypes temp = Fixtures.type("Temperature", "Temp");
		// The same product arguments are used in every test that needs a temperature sensor.
		ds = Fixtures.sensor(dep, Fixtures.product("S-TMB-M002", temp, "°C", "°F", -40, 100, 12), temp, "Temp 1");
		// The alarm takes the sensor's serial number and channel, so it matches its own sensor.
		alarm = alarm(ds.getSensorId().getSerialNumber(), AlarmConditionType.SENSOR_THRESHOLD, ConditionValueModifier.ABOVE, ds);
		condition = alarm.getAlarmConditionsCollection().get(0);
	}

	@Test
	public void alarmStateForDisplay()
	{
		// Starting state of active, tripped and written to the device: tripped image, and status 1
		// for both the sensor and the deployment.
		assertEquals("alarms-tripped.png", AlarmUtilities.determineAlarmImageSensor(alarm));
		assertEquals(Integer.valueOf(1), AlarmUtilities.determineAlarmStatusSensor(alarm));
		assertEquals(Integer.valueOf(1), AlarmUtilities.determineAlarmStatusDeployment(dep));
		// With unsent changes (written flag 0), the deployment status changes from 1 to 2.
		alarm.setWrittenToDevice((short) 0);
		assertEquals("Alarm has change(s) pending", AlarmUtilities.determineAlarmTooltipSensor(alarm));
		assertEquals(Integer.valueOf(2), AlarmUtilities.determineAlarmStatusDeployment(dep));
		alarm.setIsActive(false);
		assertEquals("alarms-disabled.png", AlarmUtilities.determineAlarmImageSensor(alarm)); // inactive before pending
		assertEquals("alarms-pending.png", AlarmUtilities.determineAlarmImageSystem(alarm)); // pending before inactive
		assertEquals("Alarm has change(s) pending", AlarmUtilities.determineAlarmTooltipSystem(alarm));
		// An inactive alarm with pending changes gives deployment status 4.
		assertEquals(Integer.valueOf(4), AlarmUtilities.determineAlarmStatusDeployment(dep));
		alarm.setIsActive(true);
		alarm.setWrittenToDevice((short) 1);
		alarm.setIsTripped(false);
		assertEquals("Alarm is active", AlarmUtilities.determineAlarmTooltipSensor(alarm));
		// Active, written to the device and not tripped gives status 3.
		assertEquals(Integer.valueOf(3), AlarmUtilities.determineAlarmStatusDeployment(dep));
		assertEquals("alarms-active.png", AlarmUtilities.determineAlarmImageDeployment(3));
		assertEquals("This device has tripped alarm(s)", AlarmUtilities.determineAlarmTooltipDeployment(1));
		// A deployment with no alarms at all gives status 5.
		assertEquals(Integer.valueOf(5), AlarmUtilities.determineAlarmStatusDeployment(Fixtures.deployment(Fixtures.user())));
	}

	/**
	 * Builds only the chosen text. The utilities are expected to read the unit system from the
	 * choice text alone, since neither object is persisted or tied to a preference.
	 */
	private static UserPreferences unitSystem(String choice)
	{
		PreferenceChoices c = new PreferenceChoices();
		c.setPreferenceChoice(choice);
		UserPreferences p = new UserPreferences();
		p.setPreferenceChoiceId(c);
		return p;
	}

	@Test
	public void conditionSummaryAndLimitsInTheUsersUnitsAndScaling()
	{
		assertEquals("Above 25.00 °C", AlarmUtilities.briefSummary(unitSystem("SI"), condition));
		// Worked number: 25 °C × 9/5 + 32 = 77 °F.
		assertEquals("Above 77.00 °F", AlarmUtilities.briefSummary(unitSystem("US"), condition));

		condition.setHighLimit(77.0);
		// The reverse direction: a limit of 77 typed in US units is stored back as 25 °C.
		AlarmConditionsUtilities.convertConditionValue(condition, unitSystem("US"));
		assertEquals(25.0, condition.getHighLimit(), 1e-9);

		ScaledSeries ss = new ScaledSeries();
		ss.setDeviceSensorId(ds);
		ss.setName("Depth");
		ss.setUnit("cm");
		// The scaled series shows the user -2 × raw + 100 in cm.
		ss.setScalingType(0);
		ss.setMultiplier(-2.0);
		ss.setOffset(100.0);
		ss.setIsActive(true);
		ds.getScaledSeriesCollection().add(Fixtures.persist(ss));
		condition.setHighLimit(50.0); // "above 50 cm" as the user entered it
		// Worked number: the user's 50 cm is converted to raw (50 - 100) / -2 = 25. Because the
		// multiplier is negative, "above" in scaled units becomes "below" in raw units, so the
		// limit moves from the high slot to the low slot.
		AlarmConditionsUtilities.convertConditionValue(condition, unitSystem("SI"));
		assertEquals("Below", condition.getConditionValueModifierId().getConditionValueModifier());
		assertEquals(25.0, condition.getLowLimit(), 1e-9);
		assertNull(condition.getHighLimit());
		// Reading the stored low limit back applies the scaling again: -2 × 25 + 100 = 50.00.
		assertEquals("50.00", AlarmConditionsUtilities.conditionValueFor(condition, unitSystem("SI"), "low"));
		// The summary shows the condition as the user entered it, with the modifier flipped back.
		assertEquals("Above 50.00 cm", AlarmUtilities.briefSummary(unitSystem("SI"), condition));
		condition.setConditionValueModifierId(find(ConditionValueModifiers.class, ConditionValueModifier.OUTSIDERANGE.getId()));
		condition.setHighLimit(30.0);
		// Low limit 25 scales to 50 and high limit 30 scales to -2 × 30 + 100 = 40. The text keeps
		// the low-then-high order and does not sort the values.
		assertEquals("Outside range 50.00 to 40.00 cm", AlarmUtilities.briefSummary(unitSystem("SI"), condition));

		AlarmConditions battery = alarm("20123456", AlarmConditionType.BATTERY_LOW, null, null).getAlarmConditionsCollection().get(0);
		// For a condition with no modifier and no sensor, the summary is just the condition type's
		// name.
		assertEquals("Battery low", AlarmUtilities.briefSummary(unitSystem("SI"), battery));
		// Without a sensor, the high limit comes back unconverted and unformatted as "25.0". The
		// low limit was never set, so the low value is null.
		assertEquals("25.0", AlarmConditionsUtilities.conditionValueFor(battery, unitSystem("SI"), "high"));
		assertNull(AlarmConditionsUtilities.conditionValueFor(battery, unitSystem("SI"), "low"));
	}

	@Test
	public void alarmLogEntriesAreStoredWithTheDeployment()
	{
		alarm.setRecentlyTripped(true);
		// Each create call adds a log entry to the deployment; the asserts below read them back in
		// id order, which is the call order.
		AlarmUtilities.createAlarmLogTripEntry(alarm, dep, LOG);
		alarm.setRecentlyCleared(true);
		// recentlyTripped and recentlyCleared are both set at this point, which yields the
		// "Tripped then cleared again" entry stamped with the clear time.
		AlarmUtilities.createAlarmLogClearEntry(alarm, dep, LOG);
		Alarms battery = alarm("20123456", AlarmConditionType.BATTERY_LOW, null, null);
		battery.setRecentlyTripped(true);
		// The overload with a flag and an identity text produces the system alarm wording, with
		// the identity appended.
		AlarmUtilities.createAlarmLogTripEntry(battery, dep, LOG, true, "Bldg 4");
		alarm.setWasTripped(true); // tripped in an earlier report, cleared in this one
		AlarmUtilities.createAlarmLogClearEntry(alarm, dep, LOG);
		// Saving the deployment is what stores the entries created above.
		new DeploymentsFacade().save(dep);

		// Clearing the persistence context makes the query read stored rows rather than the
		// objects still held in memory.
		AuroraFacade.getEntityManager().clear();
		List<AlarmLogs> logs = AuroraFacade.getEntityManager()
				.createQuery("SELECT l FROM AlarmLogs l WHERE l.deploymentId.id = :id ORDER BY l.id", AlarmLogs.class)
				.setParameter("id", dep.getId()).getResultList();
		assertEquals(4, logs.size());
		String sn = ds.getSensorId().getSerialNumber();
		assertEquals("Tripped on \"Temp 1\" (S/N: " + sn + ", Notes: Walk-in cooler) Temperature = 30.5 °C", logs.get(0).getAlarmReason());
		assertEquals("Tripped then cleared again on \"Temp 1\" (S/N: " + sn + ", Notes: Walk-in cooler) Temperature = 30.5 °C", logs.get(1).getAlarmReason());
		assertEquals("System Alarm - Battery low tripped Bldg 4", logs.get(2).getAlarmReason());
		assertEquals("Cleared on \"Temp 1\" (S/N: " + sn + ", Notes: Walk-in cooler) Temperature = 30.5 °C", logs.get(3).getAlarmReason());
		// The combined entry takes clearedAt (18:00), not trippedAt.
		assertEquals(at(18), logs.get(1).getAlarmAt());
		assertEquals(30.5, logs.get(0).getAlarmLogConditionsCollection().get(0).getTrippedValue(), 0);
		// Each log condition keeps the id of the alarm condition it was copied from.
		assertEquals(condition.getId(), logs.get(0).getAlarmLogConditionsCollection().get(0).getAlarmConditionId());
	}

	@Test
	public void notificationTexts()
	{
		// 17:00 UTC shows as 13:00 EDT in this zone, which is four hours behind UTC in daylight
		// time.
		dep.setTimeZone("America/New_York");
		AlarmActions email = alarm.getAlarmActionsCollection().get(0);
		AlarmActions text = alarm.getAlarmActionsCollection().get(1);
		String sn = ds.getSensorId().getSerialNumber();
		// Sensor name, measurement name and unit are passed in explicitly here; the shorter
		// constructor used further down takes none of them. The deployment name "Greenhouse" in
		// the texts is the description that Fixtures.deployment gives.
		AlarmNotificationMessage m = new AlarmNotificationMessage(email, alarm, dep, "Temp 1", "Temperature", "°F", true, false, false, LOG);
		assertEquals("Above limit on \"Greenhouse\"", m.getSubject());
		assertEquals("Above limit alarm tripped on \"Greenhouse\", sensor \"Temp 1\" S/N: " + sn + " (Notes: Walk-in cooler). Temperature = 30.5 °F"
				+ " at 05/01/2024 13:00:00 EDT. Click here http://localhost/alarms?userId=" + dep.getUserId().getId() + "&deploymentId=" + dep.getId()
				+ " to view this alarm.", m.getMessage());
		assertEquals("ops@example.com", m.getToAddress());
		// Only the last boolean differs from the email call above, and it switches to the short
		// subject and the body with the notes moved to the end and no link.
		m = new AlarmNotificationMessage(text, alarm, dep, "Temp 1", "Temperature", "°F", true, false, true, LOG);
		assertEquals("Trip (Greenhouse) ", m.getSubject());
		assertEquals("Below limit tripped on \"Greenhouse\", sensor \"Temp 1\" S/N: " + sn + ". Temperature = 30.5 °F at 05/01/2024 13:00:00 EDT"
				+ " (Notes: Walk-in cooler). ", m.getMessage());
		email.setTripAction((short) 0);
		email.setClearAction((short) 1);
		alarm.setWasTripped(true); // tripped in an earlier report, cleared in this one
		// Trip action off and clear action on, together with wasTripped, select the cleared
		// wording.
		m = new AlarmNotificationMessage(email, alarm, dep, LOG);
		assertTrue(m.getMessage(), m.getMessage().startsWith("Above limit alarm cleared on \"Greenhouse\", sensor \"Temp 1\""));

		Alarms battery = alarm("20123456", AlarmConditionType.BATTERY_LOW, null, null);
		m = new AlarmNotificationMessage(battery.getAlarmActionsCollection().get(0), battery, dep, LOG);
		m.setIdentityInfo("Bldg 4");
		assertEquals("Battery low on \"Greenhouse\", Bldg 4", m.getSubject());
		// A system alarm names the device's serial number rather than a sensor's, and places the
		// identity text before the time.
		assertEquals("Battery low system alarm tripped on \"Greenhouse\" (S/N: " + dep.getDeviceId().getSerialNumber() + "), Bldg 4, at 05/01/2024"
				+ " 13:00:00 EDT. Click here http://localhost/alarms?userId=" + dep.getUserId().getId() + "&deploymentId=" + dep.getId()
				+ " to view this alarm.", m.getMessage());
	}

	@Test
	public void updatingAlarmsAfterALaunch() throws Exception
	{
		// An empty serial number is what the setup gives alarms that are not tied to a sensor.
		Alarms missed = alarm("", AlarmConditionType.MISSED_CONNECTION, null, null);
		// A missed-connection alarm that is still tripped; after the update it must be untripped
		// and have a clear time.
		missed.setClearedAt(null);
		// Its serial number matches no sensor of the deployment, so the update deactivates it
		// together with its conditions and actions.
		Alarms gone = alarm("404-1", AlarmConditionType.SENSOR_THRESHOLD, ConditionValueModifier.ABOVE, ds);
		Alarms wrongChannel = alarm(ds.getSensorId().getSerialNumber(), AlarmConditionType.SENSOR_THRESHOLD, ConditionValueModifier.BELOW, ds);
		// The serial number matches, but channel 9 does not, which is enough to deactivate the
		// alarm.
		wrongChannel.getAlarmConditionsCollection().get(0).setSensorChannelNumber(9);
		Alarms deleted = alarm("", AlarmConditionType.MEMORY_LOW, null, null);
		deleted.setToBeDeleted((short) 1);
		// The id is read before the update, because the row is gone afterwards and find returns
		// null.
		Integer deletedId = deleted.getId();

		Deployments back = AlarmUtilities.updateAlarms(dep, LOG);
		assertEquals(dep.getId(), back.getId());
		AuroraFacade.getEntityManager().clear();
		// The alarm that matches its sensor is untripped but stays active.
		assertFalse(find(Alarms.class, alarm.getId()).isTripped());
		assertTrue(find(Alarms.class, alarm.getId()).isActive());
		Alarms missedBack = find(Alarms.class, missed.getId());
		assertFalse(missedBack.isTripped());
		assertNotNull(missedBack.getClearedAt());
		Alarms goneBack = find(Alarms.class, gone.getId());
		assertFalse(goneBack.isActive());
		assertFalse(goneBack.getAlarmConditionsCollection().get(0).isActive());
		assertFalse(goneBack.getAlarmActionsCollection().get(0).isActive());
		assertFalse(find(Alarms.class, wrongChannel.getId()).isActive());
		assertNull(find(Alarms.class, deletedId));
	}

	@Test
	public void deploymentEventsAreStoredWithTheDeployment()
	{
		EventTypes started = new EventTypes();
		started.setEventType("Device started");
		Fixtures.persist(started);
		// The event type row above must exist first, with the text that the DEVICE_STARTED
		// constant resolves to. 1000L is stored as the event time unchanged.
		EventUtilities.log(EventUtilities.EventType.DEVICE_STARTED, "Launched from the web", dep, 1000L);
		// As with the alarm logs, the event is stored only when the deployment is saved.
		new DeploymentsFacade().save(dep);
		AuroraFacade.getEntityManager().clear();
		Events e = AuroraFacade.getEntityManager().createQuery("SELECT e FROM Events e WHERE e.deploymentId.id = :id", Events.class)
				.setParameter("id", dep.getId()).getSingleResult();
		assertEquals("Device started", e.getEventTypeId().getEventType());
		assertEquals("Launched from the web", e.getValue());
		assertEquals(Long.valueOf(1000L), e.getEventAt());
		// No creator is passed in, yet the stored event records 1.
		assertEquals(Integer.valueOf(1), e.getCreatedBy());
	}
}
