package com.quanora.dw.entity.manager;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * Base of the facades of the data warehouse: the "dw" persistence unit, set by the system
 * properties dw.jdbc.url, dw.jdbc.user and dw.jdbc.password, and one open EntityManager per
 * thread, so that the relations of what one call returns load when they are walked.
 */
public abstract class DwFacade
{
	/**
	 * One factory for all threads, built lazily under the class lock in getFactory.
	 */
	private static EntityManagerFactory factory;
	private static final ThreadLocal<EntityManager> ENTITY_MANAGER = new ThreadLocal<EntityManager>();

	private static synchronized EntityManagerFactory getFactory()
	{
		// The system properties are read only on the first call; later changes to them have no
		// effect on the built factory.
		if (factory == null)
		{
			Map<String, String> properties = new HashMap<String, String>();
			properties.put("javax.persistence.jdbc.url",
					System.getProperty("dw.jdbc.url", "jdbc:mariadb://localhost:3306/dw?createDatabaseIfNotExist=true"));
			properties.put("javax.persistence.jdbc.user", System.getProperty("dw.jdbc.user", "root"));
			properties.put("javax.persistence.jdbc.password", System.getProperty("dw.jdbc.password", ""));
			factory = Persistence.createEntityManagerFactory("dw", properties);
		}
		return factory;
	}

	/** The EntityManager of this thread, opened on first use. */
	public static EntityManager getEntityManager()
	{
		EntityManager em = ENTITY_MANAGER.get();
		// A manager closed elsewhere is replaced with a new one. The thread local is never cleared
		// here, so each thread keeps its manager.
		if (em == null || !em.isOpen())
		{
			em = getFactory().createEntityManager();
			ENTITY_MANAGER.set(em);
		}
		return em;
	}
}
