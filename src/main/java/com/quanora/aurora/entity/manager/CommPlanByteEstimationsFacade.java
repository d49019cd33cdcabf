package com.quanora.aurora.entity.manager;

import com.quanora.aurora.entity.CommPlanByteEstimations;

public class CommPlanByteEstimationsFacade extends AuroraFacade
{
	/**
	 * The estimated kB of one TCP connection (the first estimate of those values).
	 *
	 * @throws javax.persistence.NoResultException when no estimate matches
	 */
	public Double getCommPlanEstimate(Integer roundPower, Integer numSensors, Double logIntervalMin, Double connIntervalMin)
	{
		// The Double intervals must equal the stored values exactly, so a computed 4.9999 finds no
		// row where 5.0 is stored. With several matches, the lowest id wins.
		return getEntityManager().createQuery("SELECT e FROM CommPlanByteEstimations e WHERE e.roundPower = :roundPower"
				+ " AND e.numSensors = :numSensors AND e.logIntervalMin = :logInterval AND e.connIntervalMin = :connInterval ORDER BY e.id",
				CommPlanByteEstimations.class).setParameter("roundPower", roundPower).setParameter("numSensors", numSensors)
				.setParameter("logInterval", logIntervalMin).setParameter("connInterval", connIntervalMin).setMaxResults(1).getSingleResult().getKbPerCall();
	}
}
