/*
 * Removes a deployment's flagged alarms through the thread's shared EntityManager inside one
 * transaction.
 */
package com.quanora.aurora.entity.manager;

import java.util.List;

import javax.persistence.EntityManager;

import com.quanora.aurora.entity.Alarms;

public class AlarmsFacade extends AuroraFacade
{
	/** Deletes the deployment's alarms marked to be deleted, with their conditions and actions. */
	public void removeAlarmsToBeDeleted(Integer deploymentId)
	{
		EntityManager em = getEntityManager();
		// Runs the query before the transaction begins; a deployment with no flagged alarms
		// commits an empty transaction.
		List<Alarms> alarms = em.createQuery("SELECT a FROM Alarms a WHERE a.deploymentId.id = :id AND a.toBeDeleted = 1", Alarms.class)
				.setParameter("id", deploymentId).getResultList();
		em.getTransaction().begin();
		for (Alarms alarm : alarms)
		{
			// Dropping the alarm from its deployment's loaded collection keeps that in-memory
			// deployment from still listing it.
			alarm.getDeploymentId().getAlarmsCollection().remove(alarm);
			em.remove(alarm);
		}
		em.getTransaction().commit();
	}
}
