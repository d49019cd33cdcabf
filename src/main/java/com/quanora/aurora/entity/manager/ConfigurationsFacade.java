package com.quanora.aurora.entity.manager;

import javax.persistence.EntityManager;

import com.quanora.aurora.entity.ConfigurationTypes;
import com.quanora.aurora.entity.Configurations;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.Products;

public class ConfigurationsFacade extends AuroraFacade
{
	/**
	 * Adds the default configurations of a new deployment: file prefix (the product code),
	 * description and save text (both empty), of the first configuration types of those names.
	 */
	public void setDefaultsForNewDevice(Integer deploymentId, Products product)
	{
		EntityManager em = getEntityManager();
		// An unknown deployment id gives null here, and the first add to its collection then
		// fails.
		Deployments deployment = em.find(Deployments.class, deploymentId);
		String[][] defaults = {{"fileprefix", product.getProductCode()}, {"description", ""}, {"savetext", ""}};
		for (String[] def : defaults)
		{
			Configurations configuration = new Configurations();
			configuration.setDeploymentId(deployment);
			// Throws NoResultException if no type of that name exists, after the earlier defaults
			// are already committed.
			configuration.setConfigurationTypeId(em.createQuery("SELECT t FROM ConfigurationTypes t WHERE t.configurationType = :type ORDER BY t.id",
					ConfigurationTypes.class).setParameter("type", def[0]).setMaxResults(1).getSingleResult());
			configuration.setValue(def[1]);
			configuration.setIsActive(true);
			// Saved in its own transaction; the managed copy joins the deployment's collection.
			deployment.getConfigurationsCollection().add(save(configuration));
		}
	}
}
