package com.quanora.aurora.entity.manager;

import com.quanora.aurora.entity.Users;

public class UsersFacade extends AuroraFacade
{
	/** @throws javax.persistence.NoResultException when no user has that name */
	public Users findByUserName(String userName)
	{
		// Two users with that name throw NonUniqueResultException instead of either being
		// returned.
		return getEntityManager().createQuery("SELECT u FROM Users u WHERE u.userName = :name", Users.class)
				.setParameter("name", userName).getSingleResult();
	}
}
