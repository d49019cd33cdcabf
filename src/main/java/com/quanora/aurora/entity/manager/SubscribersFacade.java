/*
 * Finds a subscriber by its token through the thread's shared EntityManager.
 */
package com.quanora.aurora.entity.manager;

import com.quanora.aurora.entity.Subscribers;

public class SubscribersFacade extends AuroraFacade
{
	/** @throws javax.persistence.NoResultException when no subscriber has that token */
	public Subscribers findByToken(String token)
	{
		// More than one match makes getSingleResult throw NonUniqueResultException.
		return getEntityManager().createQuery("SELECT s FROM Subscribers s WHERE s.token = :token", Subscribers.class)
				.setParameter("token", token).getSingleResult();
	}
}
