/*
 * Checks DeviceModuleUtilities and DeviceModuleIntervalsUtilities against a device held only in
 * memory. Before each test, device() builds five modules: two active peripherals (analog, relay),
 * two communications modules (cell, wi-fi) and an inactive srw peripheral. module() adds each one
 * to the device's module collection, so the finders see them in that order. The tests cover type
 * checks, lookups by code and uid, both sort comparators, condition labels, the module-location
 * HTML, and lookups of the intervals that interval() attaches.
 */
package com.quanora.aurora.util.devicemodules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.quanora.aurora.entity.DeviceModuleIntervals;
import com.quanora.aurora.entity.DeviceModules;
import com.quanora.aurora.entity.Devices;
import com.quanora.aurora.entity.IntervalTypes;
import com.quanora.aurora.entity.ModuleTypes;
import com.quanora.aurora.entity.Modules;

public class DeviceModuleUtilitiesTest
{
	private Devices device;
	private DeviceModules analog;
	private DeviceModules relay;
	private DeviceModules cell;
	private DeviceModules wifi;
	/**
	 * This is the only inactive module, and its uid 50 and slot 4 are the highest, so it sorts
	 * last under both comparators.
	 */
	private DeviceModules inactiveSrw;

	private DeviceModules module(int id, String type, String code, int uid, int slot, boolean active)
	{
		ModuleTypes t = new ModuleTypes();
		t.setModuleType(type);
		Modules m = new Modules();
		m.setModuleCode(code);
		m.setModuleTypes(t);
		DeviceModules dm = new DeviceModules();
		dm.setId(id);
		dm.setModuleId(m);
		dm.setUid(uid);
		dm.setSlotNumber(slot);
		// Serial numbers are SN plus the id, which is where the Relays: SN2 label and the bare SN3
		// label of the cell module come from.
		dm.setSerialNumber("SN" + id);
		dm.setIsActive((short) (active ? 1 : 0));
		device.getDeviceModulesCollection().add(dm);
		return dm;
	}

	/**
	 * Attaches an active interval named by its type; the calls below spell the names Sampling,
	 * logging and LOGGING, and each is still found by the lookups.
	 */
	private static void interval(DeviceModules dm, String type, long amount)
	{
		IntervalTypes t = new IntervalTypes();
		t.setIntervalType(type);
		DeviceModuleIntervals i = new DeviceModuleIntervals();
		i.setIntervalTypeId(t);
		i.setAmount(amount);
		i.setIsActive(true);
		dm.getDeviceModuleIntervalsCollection().add(i);
	}

	/**
	 * JUnit runs this before every test, so the first test's change to the cell module's code does
	 * not carry over.
	 */
	@Before
	public void device()
	{
		device = new Devices();
		analog = module(1, "peripheral", "analog", 30, 2, true);
		relay = module(2, "peripheral", "relay", 20, 3, true);
		cell = module(3, "communications", "CELL-3G", 10, 1, true);
		wifi = module(4, "communications", "wi-fi", 40, 1, true);
		inactiveSrw = module(5, "peripheral", "srw", 50, 4, false);
	}

	@Test
	public void classifyingAndFindingModules()
	{
		assertTrue(DeviceModuleUtilities.isAnalog(analog) && DeviceModuleUtilities.isPeripheral(analog));
		assertTrue(DeviceModuleUtilities.isRelay(relay) && !DeviceModuleUtilities.isLcd(relay));
		assertTrue(DeviceModuleUtilities.isSrw(inactiveSrw) && !DeviceModuleUtilities.isObus(inactiveSrw));
		assertTrue(DeviceModuleUtilities.isComm(cell) && !DeviceModuleUtilities.isComm(analog));
		assertTrue(DeviceModuleUtilities.hasPeripheral(device) && DeviceModuleUtilities.hasRelay(device));
		assertSame(cell, DeviceModuleUtilities.cellModule(device));
		assertSame(wifi, DeviceModuleUtilities.wifiModule(device));
		// No module has an ethernet code, so the finder returns null rather than some other
		// communications module.
		assertNull(DeviceModuleUtilities.ethernetModule(device));
		// The list keeps collection order: cell was added before wi-fi.
		assertEquals(Arrays.asList(cell, wifi), DeviceModuleUtilities.commModules(device));
		assertSame(relay, DeviceModuleUtilities.findRelayModule(device, 20));
		assertNull(DeviceModuleUtilities.findRelayModule(device, 30)); // the analog module is no relay
		assertNull(DeviceModuleUtilities.findRelayModule(device, 50));
		assertSame(inactiveSrw, DeviceModuleUtilities.findUid(device, 50)); // inactive modules too
		cell.getModuleId().setModuleCode("cell-3g");
		assertNull(DeviceModuleUtilities.cellModule(device)); // the prefix is case-sensitive

		List<DeviceModules> modules = new ArrayList<DeviceModules>(device.getDeviceModulesCollection());
		// Uids 10, 20, 30, 40 and 50 give cell, relay, analog, wi-fi, srw in ascending order.
		Collections.sort(modules, DeviceModuleUtilities.uidCmp);
		assertEquals(Arrays.asList(cell, relay, analog, wifi, inactiveSrw), modules);
		// Slots are cell 1, wi-fi 1, analog 2, relay 3, srw 4. Cell and wi-fi tie, and
		// Collections.sort is stable, so they keep the uid order from the sort above.
		Collections.sort(modules, DeviceModuleUtilities.slotNumberCmp);
		assertEquals(Arrays.asList(cell, wifi, analog, relay, inactiveSrw), modules);
	}

	@Test
	public void labelsAndTheModuleLocationPicture()
	{
		// Peripherals get a fixed name per kind, even when inactive. The relay form with true
		// appends the serial, and a communications module falls back to its serial alone.
		assertEquals("Analog Sensors", DeviceModuleUtilities.conditionLabel(analog));
		assertEquals("Relays: SN2", DeviceModuleUtilities.conditionLabel(relay, true));
		assertEquals("Wireless Sensors", DeviceModuleUtilities.conditionLabel(inactiveSrw));
		assertEquals("SN3", DeviceModuleUtilities.conditionLabel(cell));

		// With only the relay listed, its image and arrow in position two are enabled, while the
		// relay image in position one is disabled.
		String html = DeviceModuleUtilities.moduleLocationHtml(Arrays.asList(relay), 2);
		assertTrue(html.contains("<div id=\"module-location-image-two-relay\" class=\"module-location-enable\"></div>"));
		assertTrue(html.contains("<div id=\"module-location-image-two-arrow\" class=\"module-location-enable\"></div>"));
		assertTrue(html.contains("<div id=\"module-location-image-one-relay\" class=\"module-location-disable\"></div>"));
		// With analog before relay, the analog image in position one is enabled but its arrow is
		// not, and the text of position two is enabled.
		html = DeviceModuleUtilities.moduleLocationHtml(Arrays.asList(analog, relay), 2);
		assertTrue(html.contains("<div id=\"module-location-image-one-analog\" class=\"module-location-enable\"></div>"));
		assertTrue(html.contains("<div id=\"module-location-image-one-arrow\" class=\"module-location-disable\"></div>"));
		assertTrue(html.contains("<div id=\"module-location-text-two\" class=\"module-location-enable\"></div>"));
	}

	@Test
	public void loggingAndSamplingIntervals()
	{
		// Analog gets a sampling and a logging interval, relay only a logging one, and cell a
		// logging one named in capitals.
		interval(analog, "Sampling", 1000);
		interval(analog, "logging", 60000);
		interval(relay, "logging", 600000);
		interval(cell, "LOGGING", 300000);
		assertEquals(60000L, (long) DeviceModuleIntervalsUtilities.loggingInterval(analog).getAmount());
		assertEquals(1000L, (long) DeviceModuleIntervalsUtilities.samplingInterval(analog).getAmount());
		assertNull(DeviceModuleIntervalsUtilities.samplingInterval(relay));
		// Of 60000, 600000 and 300000 the result is 300000 from the cell module, because the
		// relay's larger 600000 is not considered.
		assertEquals(300000L, (long) DeviceModuleIntervalsUtilities.loggingIntervalMax(device).getAmount()); // relays left out
		// A new device with an empty module collection has no relay.
		assertFalse(DeviceModuleUtilities.hasRelay(new Devices()));
	}
}
