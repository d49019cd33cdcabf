/*
 * Looks up an event type by primary key through this thread's EntityManager; find gives null when
 * absent.
 */
package com.quanora.dw.entity.manager;

import com.quanora.dw.entity.EventType;

public class EventTypeFacade extends DwFacade
{
	public EventType findByEventTypeKey(Integer eventTypeKey)
	{
		return getEntityManager().find(EventType.class, eventTypeKey);
	}
}
