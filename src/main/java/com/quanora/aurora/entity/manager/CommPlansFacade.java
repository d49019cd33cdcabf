/*
 * Looks up a communication plan by its plan number without throwing when none matches.
 */
package com.quanora.aurora.entity.manager;

import java.util.List;

import com.quanora.aurora.entity.CommPlans;

public class CommPlansFacade extends AuroraFacade
{
	/** The plan of that number, or null. */
	public CommPlans findByPlanNum(String planNum)
	{
		List<CommPlans> plans = getEntityManager().createQuery("SELECT p FROM CommPlans p WHERE p.planNum = :planNum", CommPlans.class)
				.setParameter("planNum", planNum).getResultList();
		// With no ORDER BY, which duplicate comes first is unspecified.
		return plans.isEmpty() ? null : plans.get(0);
	}
}
