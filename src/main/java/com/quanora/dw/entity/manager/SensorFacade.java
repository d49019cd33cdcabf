/*
 * Reads dim_sensor rows through the calling thread's EntityManager: all sensors of one logger
 * configuration sorted by key, or one sensor by key.
 */
package com.quanora.dw.entity.manager;

import java.util.List;

import com.quanora.dw.entity.Sensor;

public class SensorFacade extends DwFacade
{
	/** Every sensor of the logger configuration, in key order. */
	public List<Sensor> findByLoggerConfigKey(Integer loggerConfigKey)
	{
		return getEntityManager().createQuery("SELECT s FROM Sensor s WHERE s.loggerConfig.loggerConfigKey = :key ORDER BY s.sensorKey",
				Sensor.class).setParameter("key", loggerConfigKey).getResultList();
	}

	public Sensor findBySensorKey(int sensorKey)
	{
		// Gives null for an unknown key rather than throwing.
		return getEntityManager().find(Sensor.class, sensorKey);
	}
}
