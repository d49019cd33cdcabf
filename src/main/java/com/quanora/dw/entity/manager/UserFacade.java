package com.quanora.dw.entity.manager;

import com.quanora.dw.entity.User;

public class UserFacade extends DwFacade
{
	/**
	 * The active data-warehouse user of the operational user id.
	 *
	 * @throws javax.persistence.NoResultException when there is none
	 */
	public User findActiveById(Integer userId)
	{
		// getSingleResult throws NonUniqueResultException when more than one active row has the
		// id.
		return getEntityManager().createQuery("SELECT u FROM User u WHERE u.userId = :id AND u.isActive = true", User.class)
				.setParameter("id", userId).getSingleResult();
	}
}
