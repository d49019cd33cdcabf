package com.quanora.aurora.entity.manager;

public class ConnectionsFacade extends AuroraFacade
{
	/** The time (epoch ms) of the deployment's latest active connection, or null when it has none. */
	public Long findMaxActiveByDeployment(Integer deploymentId)
	{
		// MAX over no rows yields one null row, so this returns null instead of throwing.
		return getEntityManager().createQuery("SELECT MAX(c.connectedAt) FROM Connections c WHERE c.deploymentId.id = :id AND c.isActive = 1",
				Long.class).setParameter("id", deploymentId).getSingleResult();
	}
}
