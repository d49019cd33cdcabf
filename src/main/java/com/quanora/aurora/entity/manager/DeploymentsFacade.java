package com.quanora.aurora.entity.manager;

import java.util.HashMap;
import java.util.List;

import javax.persistence.EntityManager;

import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.ObservationsEtl;

public class DeploymentsFacade extends AuroraFacade
{
	/** The deployment of that id, or null. */
	public Deployments findById(Integer id)
	{
		return getEntityManager().find(Deployments.class, id);
	}

	public List<Deployments> findActiveByDevice(Integer deviceId)
	{
		return getEntityManager().createQuery("SELECT d FROM Deployments d WHERE d.deviceId.id = :id AND d.isActive = true ORDER BY d.id",
				Deployments.class).setParameter("id", deviceId).getResultList();
	}

	public List<Deployments> findActiveByUser(Integer userId)
	{
		return getEntityManager().createQuery("SELECT d FROM Deployments d WHERE d.userId.id = :id AND d.isActive = true ORDER BY d.id",
				Deployments.class).setParameter("id", userId).getResultList();
	}

	/**
	 * Saves the deployment with all it holds and returns the managed copy; with
	 * flushCurrentTransaction the persistence context is also flushed to the database first.
	 */
	public Deployments save(Deployments deployment, boolean flushCurrentTransaction, boolean excludeLastObservation)
	{
		// Writes this thread's pending changes in their own commit before the deployment is
		// merged.
		if (flushCurrentTransaction)
		{
			EntityManager em = getEntityManager();
			em.getTransaction().begin();
			em.flush();
			em.getTransaction().commit();
		}
		return save(deployment);
	}

	/** Takes the readings on their way to the database off the deployment's device sensors, by device sensor id. */
	public HashMap<Integer, List<ObservationsEtl>> stripDataFromDeployment(Deployments deployment)
	{
		HashMap<Integer, List<ObservationsEtl>> data = new HashMap<Integer, List<ObservationsEtl>>();
		for (DeviceSensors deviceSensor : deployment.getDeviceId().getDeviceSensorsCollection())
		{
			if (deviceSensor.getObservationsEtl() != null)
				data.put(deviceSensor.getId(), deviceSensor.getObservationsEtl());
			// Every device sensor ends with null readings, whether or not it had any.
			deviceSensor.setObservationsEtl(null);
		}
		return data;
	}

	/** Puts readings taken off by stripDataFromDeployment back on the deployment's device sensors. */
	public void restoreDataToDeployment(HashMap<Integer, List<ObservationsEtl>> data, Deployments deployment)
	{
		for (DeviceSensors deviceSensor : deployment.getDeviceId().getDeviceSensorsCollection())
			if (data.containsKey(deviceSensor.getId()))
				deviceSensor.setObservationsEtl(data.get(deviceSensor.getId()));
	}
}
