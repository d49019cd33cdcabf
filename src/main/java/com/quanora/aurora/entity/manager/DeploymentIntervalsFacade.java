/*
 * Gives a new deployment its default logging and connection intervals, saving each interval in its
 * own transaction and attaching the managed copy to the deployment.
 */
package com.quanora.aurora.entity.manager;

import javax.persistence.EntityManager;

import com.quanora.aurora.entity.DeploymentIntervals;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.IntervalTypes;
import com.quanora.aurora.entity.Products;

public class DeploymentIntervalsFacade extends AuroraFacade
{
	/**
	 * Adds the default intervals of a new deployment, of the first interval types "logging" and "day":
	 * logging every 5 minutes, connecting every hour.
	 */
	public void setDefaultsForNewDevice(Integer deploymentId, Products product)
	{
		EntityManager em = getEntityManager();
		Deployments deployment = em.find(Deployments.class, deploymentId);
		// Amounts are milliseconds: 300000 / 1000 / 60 = 5 minutes, 3600000 / 1000 / 60 = 60
		// minutes.
		Object[][] defaults = {{"logging", 300000L}, {"day", 3600000L}};
		for (Object[] def : defaults)
		{
			DeploymentIntervals interval = new DeploymentIntervals();
			interval.setDeploymentId(deployment);
			// Takes the lowest-id type of that name; if none exists, getSingleResult throws
			// NoResultException and no later default is added.
			interval.setIntervalTypeId(em.createQuery("SELECT t FROM IntervalTypes t WHERE t.intervalType = :type ORDER BY t.id", IntervalTypes.class)
					.setParameter("type", def[0]).setMaxResults(1).getSingleResult());
			// The cast holds only because both literals carry the L suffix; plain ints would box
			// to Integer and throw ClassCastException.
			interval.setAmount((Long) def[1]);
			interval.setIsActive(true);
			deployment.getDeploymentIntervalsCollection().add(save(interval));
		}
	}
}
