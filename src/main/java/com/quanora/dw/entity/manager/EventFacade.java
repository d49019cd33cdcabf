package com.quanora.dw.entity.manager;

import java.util.ArrayList;
import java.util.List;

import com.quanora.dw.entity.Event;

public class EventFacade extends DwFacade
{
	/**
	 * One event for each event type and logger configuration, and for each sensor of the event types
	 * that carry a value, among the fact_event rows that the where clause selects; in order of event
	 * type, logger configuration and sensor.
	 */
	@SuppressWarnings("unchecked")
	public List<Event> findEventTypesByObservationTimestamp(String whereClause)
	{
		// The where clause is spliced in as is between the join and GROUP BY, so it must be empty
		// or a WHERE on aliases e and t. Types without a value put a null sensor key in the group,
		// folding all their sensors into one row. MIN picks the lowest id of each group.
		List<Number> ids = getEntityManager().createNativeQuery("SELECT MIN(e.id) FROM fact_event e"
				+ " JOIN dim_event_type t ON t.eventTypeKey = e.event_type_key " + whereClause
				+ " GROUP BY e.event_type_key, e.logger_config_key, CASE WHEN t.hasValue THEN e.sensor_key END").getResultList();
		List<Long> keys = new ArrayList<Long>();
		for (Number id : ids)
			keys.add(id.longValue());
		// Returns before the second query, so it never gets an empty IN list.
		if (keys.isEmpty())
			return new ArrayList<Event>();
		// LEFT JOIN keeps events without a sensor.
		return getEntityManager().createQuery("SELECT e FROM Event e LEFT JOIN e.sensor s WHERE e.id IN :ids"
				+ " ORDER BY e.eventType.eventTypeKey, e.loggerConfig.loggerConfigKey, s.sensorKey", Event.class)
				.setParameter("ids", keys).getResultList();
	}
}
