package com.quanora.aurora.entity.manager;

import com.quanora.aurora.entity.DeviceModules;

public class DeviceModulesFacade extends AuroraFacade
{
	/** Saves the module row and adds the stored row to its device's modules. */
	public DeviceModules save(DeviceModules deviceModule)
	{
		DeviceModules saved = super.save(deviceModule);
		// The device reached through the merged row is the managed one, so its cached collection
		// now lists the module.
		saved.getDeviceId().getDeviceModulesCollection().add(saved);
		return saved;
	}
}
