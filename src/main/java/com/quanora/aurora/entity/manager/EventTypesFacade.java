/*
 * Finds an event type by name, returning null instead of throwing when none matches.
 */
package com.quanora.aurora.entity.manager;

import java.util.List;

import com.quanora.aurora.entity.EventTypes;

public class EventTypesFacade extends AuroraFacade
{
	/** The event type of that name, or null. */
	public EventTypes findByEventType(String eventType)
	{
		List<EventTypes> types = getEntityManager().createQuery("SELECT t FROM EventTypes t WHERE t.eventType = :type", EventTypes.class)
				.setParameter("type", eventType).getResultList();
		// Unordered query, so among duplicates the one returned is unspecified.
		return types.isEmpty() ? null : types.get(0);
	}
}
