package com.quanora.aurora.entity.manager;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.Persistence;

/**
 * Base of the facades of the aurora database: the "aurora" persistence unit, set by the system
 * properties aurora.jdbc.url, aurora.jdbc.user and aurora.jdbc.password, and one open
 * EntityManager per thread, so that what one call returns stays managed for the next.
 */
public abstract class AuroraFacade
{
	private static EntityManagerFactory factory;
	private static final ThreadLocal<EntityManager> ENTITY_MANAGER = new ThreadLocal<EntityManager>();

	/**
	 * Synchronized so two threads cannot build two factories. The system properties are read only
	 * once, on first use, so later changes to them have no effect.
	 */
	private static synchronized EntityManagerFactory getFactory()
	{
		if (factory == null)
		{
			Map<String, String> properties = new HashMap<String, String>();
			properties.put("javax.persistence.jdbc.url",
					System.getProperty("aurora.jdbc.url", "jdbc:mariadb://localhost:3306/aurora?createDatabaseIfNotExist=true"));
			properties.put("javax.persistence.jdbc.user", System.getProperty("aurora.jdbc.user", "root"));
			properties.put("javax.persistence.jdbc.password", System.getProperty("aurora.jdbc.password", ""));
			factory = Persistence.createEntityManagerFactory("aurora", properties);
		}
		return factory;
	}

	/** The EntityManager of this thread, opened on first use. */
	public static EntityManager getEntityManager()
	{
		EntityManager em = ENTITY_MANAGER.get();
		// A closed manager is replaced by a new one, whose persistence context starts empty.
		if (em == null || !em.isOpen())
		{
			em = getFactory().createEntityManager();
			ENTITY_MANAGER.set(em);
		}
		return em;
	}

	/** Merges the entity in a transaction and returns the managed copy. */
	public <T> T save(T entity)
	{
		EntityManager em = getEntityManager();
		EntityTransaction tx = em.getTransaction();
		tx.begin();
		try
		{
			T managed = em.merge(entity);
			tx.commit();
			return managed;
		}
		catch (RuntimeException e)
		{
			// A failed commit may already have ended the transaction, so rollback is only tried
			// while it is still active.
			if (tx.isActive())
				tx.rollback();
			throw e;
		}
	}
}
