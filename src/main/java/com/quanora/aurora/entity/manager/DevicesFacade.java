package com.quanora.aurora.entity.manager;

import com.quanora.aurora.entity.Devices;

public class DevicesFacade extends AuroraFacade
{
	/** @throws javax.persistence.NoResultException when no device has that serial number */
	public Devices findBySerialNumber(String serialNumber)
	{
		// Two devices with that serial number throw NonUniqueResultException.
		return getEntityManager().createQuery("SELECT d FROM Devices d WHERE d.serialNumber = :sn", Devices.class)
				.setParameter("sn", serialNumber).getSingleResult();
	}
}
