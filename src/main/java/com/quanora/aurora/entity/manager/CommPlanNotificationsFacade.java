/*
 * Creates a device's per-plan notification rows from the plan's rules, saving each one and
 * attaching the managed copy to the device.
 */
package com.quanora.aurora.entity.manager;

import java.util.List;

import com.quanora.aurora.entity.CommPlanNotifications;
import com.quanora.aurora.entity.Devices;
import com.quanora.aurora.entity.PlanNotificationRules;

public class CommPlanNotificationsFacade extends AuroraFacade
{
	/** Adds to the device one unsent notification for each notification rule of the plan. */
	public void insertDevicePlanNotifications(Devices device, Integer commPlanId)
	{
		// Sorted by id, so notifications are made in rule-id order; a plan with no rules adds
		// nothing.
		List<PlanNotificationRules> rules = getEntityManager()
				.createQuery("SELECT r FROM PlanNotificationRules r WHERE r.commPlanId.id = :id ORDER BY r.id", PlanNotificationRules.class)
				.setParameter("id", commPlanId).getResultList();
		for (PlanNotificationRules rule : rules)
		{
			CommPlanNotifications notification = new CommPlanNotifications();
			notification.setDeviceId(device);
			notification.setPlanNotificationRuleId(rule);
			notification.setNotificationSent(0);
			// Each save commits its own transaction, so a failure partway keeps the earlier
			// notifications; the managed copy returned by merge is what gets added.
			device.getCommPlanNotificationsCollection().add(save(notification));
		}
	}
}
