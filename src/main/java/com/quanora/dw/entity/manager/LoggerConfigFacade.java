package com.quanora.dw.entity.manager;

import java.util.List;

import com.quanora.dw.entity.LoggerConfig;

public class LoggerConfigFacade extends DwFacade
{
	/** Every logger configuration of the device that belongs to the user, in key order. */
	public List<LoggerConfig> findByUserDevice(Integer userKey, Integer deviceKey, boolean activeOnly)
	{
		// Only configurations whose user and device relations both match are returned; activeOnly
		// takes no part in the query.
		return getEntityManager().createQuery("SELECT c FROM LoggerConfig c WHERE c.user.userKey = :user AND c.device.deviceKey = :device"
				+ " ORDER BY c.loggerConfigKey", LoggerConfig.class).setParameter("user", userKey).setParameter("device", deviceKey).getResultList();
	}

	/**
	 * Null when no configuration has the key.
	 */
	public LoggerConfig findByLoggerConfigKey(Integer loggerConfigKey)
	{
		return getEntityManager().find(LoggerConfig.class, loggerConfigKey);
	}
}
