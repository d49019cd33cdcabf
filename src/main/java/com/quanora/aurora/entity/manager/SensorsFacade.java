package com.quanora.aurora.entity.manager;

import com.quanora.aurora.entity.Sensors;

public class SensorsFacade extends AuroraFacade
{
	/** @throws javax.persistence.NoResultException when no sensor has that serial number */
	public Sensors findBySerialNumber(String serialNumber)
	{
		// A duplicate serial number throws NonUniqueResultException, as for devices.
		return getEntityManager().createQuery("SELECT s FROM Sensors s WHERE s.serialNumber = :sn", Sensors.class)
				.setParameter("sn", serialNumber).getSingleResult();
	}
}
