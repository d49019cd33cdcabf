package com.quanora.aurora.entity.manager;

import java.util.List;

import com.quanora.aurora.entity.DeviceSensors;

public class DeviceSensorsFacade extends AuroraFacade
{
	/** Every device sensor of the device, in id order. */
	public List<DeviceSensors> findByDeviceId(Integer deviceId)
	{
		// An unknown device gives an empty list, never null.
		return getEntityManager().createQuery("SELECT ds FROM DeviceSensors ds WHERE ds.deviceId.id = :id ORDER BY ds.id", DeviceSensors.class)
				.setParameter("id", deviceId).getResultList();
	}
}
