/*
 * Unit tests of lookup helpers that search a parent entity's in-memory collections: configurations
 * by type, preference choices by prefix, a user's unit-system preference, a product's default SI
 * measure, and relays by uid or number, plus relay sort orders. Each test builds its entities with
 * plain setters and links them by adding to the parent's collection. Nothing is persisted, so the
 * helpers must work from the collections alone.
 */
package com.quanora.aurora.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.quanora.aurora.entity.ConfigurationTypes;
import com.quanora.aurora.entity.Configurations;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.DeviceModules;
import com.quanora.aurora.entity.DeviceRelays;
import com.quanora.aurora.entity.MeasurementTypes;
import com.quanora.aurora.entity.PreferenceChoices;
import com.quanora.aurora.entity.Preferences;
import com.quanora.aurora.entity.ProductMeasures;
import com.quanora.aurora.entity.Products;
import com.quanora.aurora.entity.UserPreferences;
import com.quanora.aurora.entity.Users;
import com.quanora.aurora.util.configurations.ConfigurationsUtilities;
import com.quanora.aurora.util.preferences.PreferenceUtilities;
import com.quanora.aurora.util.productmeasures.ProductMeasuresUtilities;
import com.quanora.aurora.util.relay.RelayUtilities;
import com.quanora.aurora.util.user.UserPrefUtilities;

public class LookupUtilitiesTest
{
	/**
	 * Builds a new type object each time, so the helpers can only match on the type text, not on a
	 * shared type row.
	 */
	private static Configurations configuration(Deployments d, String type, String value, boolean active)
	{
		ConfigurationTypes t = new ConfigurationTypes();
		t.setConfigurationType(type);
		Configurations c = new Configurations();
		c.setConfigurationTypeId(t);
		c.setValue(value);
		c.setIsActive(active);
		// The configuration is linked only through the deployment's collection; its back-reference
		// to the deployment is left unset.
		d.getConfigurationsCollection().add(c);
		return c;
	}

	@Test
	public void configurationsOfADeployment()
	{
		Deployments d = new Deployments();
		configuration(d, "fileprefix", "old", false);
		Configurations prefix = configuration(d, "FilePrefix", "greenhouse", true);
		Configurations description = configuration(d, "description", "North field", true);
		// The inactive row, whose type differs from this one only in case, is passed over in
		// favour of the active one.
		assertSame(prefix, ConfigurationsUtilities.filePrefixConfiguration(d));
		assertSame(description, ConfigurationsUtilities.descriptionConfiguration(d));
		// Returns null when no configuration of the requested kind exists.
		assertNull(ConfigurationsUtilities.saveTextConfiguration(d));
	}

	private static PreferenceChoices choice(Preferences p, String text)
	{
		PreferenceChoices c = new PreferenceChoices();
		c.setPreferenceChoice(text);
		c.setPreferenceId(p);
		p.getPreferenceChoicesCollection().add(c);
		return c;
	}

	@Test
	public void preferencesOfAUser()
	{
		Preferences zone = new Preferences();
		zone.setPreference("TimeZone");
		PreferenceChoices ny = choice(zone, "America/New_York");
		choice(zone, "Europe/Paris");
		PreferenceChoices chicago = choice(zone, "America/Chicago");
		// Results keep the collection's order, and the Paris choice is left out because it lacks
		// the prefix.
		assertEquals(Arrays.asList(ny, chicago), PreferenceUtilities.findChoicesStartWith(zone, "America/"));

		Preferences units = new Preferences();
		units.setPreference("unitsystem");
		Users user = new Users();
		// The user holds two active preferences: a time zone choice and a unit-system choice, each
		// under a different Preferences parent.
		for (PreferenceChoices c : new PreferenceChoices[] {ny, choice(units, "US")})
		{
			UserPreferences up = new UserPreferences();
			up.setPreferenceChoiceId(c);
			up.setIsActive(true);
			user.getUserPreferencesCollection().add(up);
		}
		// The helper selects the preference whose choice belongs to the unit-system preference and
		// ignores the time zone one.
		assertEquals("US", UserPrefUtilities.getUnitPreferenceForUser(user).getPreferenceChoiceId().getPreferenceChoice());
		user.getUserPreferencesCollection().get(1).setIsActive(false);
		// Once the unit preference is inactive, the result is null rather than the other, active
		// preference.
		assertNull(UserPrefUtilities.getUnitPreferenceForUser(user));
	}

	@Test
	public void defaultSiMeasureOfAProduct()
	{
		MeasurementTypes temp = new MeasurementTypes();
		temp.setId(7);
		Products p = new Products();
		ProductMeasures si = null;
		// Bit 4 sets active, bit 2 sets SI and bit 1 sets default. Only 0b111 has all three; each
		// of the others lacks exactly one.
		for (int flags : new int[] {0b011, 0b110, 0b111, 0b101})
		{
			ProductMeasures pm = new ProductMeasures();
			pm.setMeasurementTypeId(temp);
			pm.setIsActive((flags & 4) != 0);
			pm.setIsSi((short) ((flags >> 1) & 1));
			pm.setIsDefaultValue((short) (flags & 1));
			p.getProductMeasuresCollection().add(pm);
			if (flags == 0b111)
				si = pm;
		}
		assertSame(si, ProductMeasuresUtilities.defaultSiProductMeasure(p, temp));
		MeasurementTypes other = new MeasurementTypes();
		other.setId(8);
		// A measurement type with a different id matches none of the measures, which gives null.
		assertNull(ProductMeasuresUtilities.defaultSiProductMeasure(p, other));
	}

	private static DeviceRelays relay(DeviceModules m, Integer number, String label, int uid, boolean active)
	{
		DeviceRelays r = new DeviceRelays();
		r.setRelayNumber(number);
		r.setLabel(label);
		r.setUid(uid);
		r.setIsActive(active);
		m.getDeviceRelaysCollection().add(r);
		return r;
	}

	@Test
	public void relays()
	{
		DeviceModules m = new DeviceModules();
		DeviceRelays pump = relay(m, 2, "Pump", 200, true);
		// An inactive relay with an empty label, used to test both the label fallback and the
		// active filter.
		DeviceRelays fan = relay(m, 1, "", 300, false);
		DeviceRelays heater = relay(m, 3, "Heater", 100, true);
		// The description is "number - label", or just the number when the label is empty.
		assertEquals("2 - Pump", RelayUtilities.description(pump));
		assertEquals("1", RelayUtilities.description(fan));
		assertSame(heater, RelayUtilities.findRelayByUid(100, m));
		assertNull(RelayUtilities.findRelayByUid(300, m)); // inactive
		// Unlike the uid search, the number search also returns an inactive relay.
		assertSame(fan, RelayUtilities.findRelayByNum(1, m));
		// Sorting a copy leaves the module's own collection in its insertion order.
		List<DeviceRelays> relays = new ArrayList<DeviceRelays>(m.getDeviceRelaysCollection());
		Collections.sort(relays, RelayUtilities.uidCmp);
		// uidCmp orders by uid ascending: 100, 200, 300.
		assertEquals(Arrays.asList(heater, pump, fan), relays);
		Collections.sort(relays, RelayUtilities.relayNumberCmp);
		// relayNumberCmp orders by relay number ascending: 1, 2, 3.
		assertEquals(Arrays.asList(fan, pump, heater), relays);
	}
}
