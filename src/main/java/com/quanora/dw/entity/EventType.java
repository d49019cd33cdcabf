/*
 * Maps the dim_event_type table as a JPA entity: a generated key, the type name, and a nullable
 * flag that says whether events of this type carry a value.
 */
package com.quanora.dw.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "dim_event_type")
public class EventType
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer eventTypeKey;
	private String eventType;
	/**
	 * Nullable Boolean; both getters turn null into false.
	 */
	private Boolean hasValue;

	/**
	 * The key has no setter, so only the database assigns it.
	 */
	public Integer getEventTypeKey() { return eventTypeKey; }
	public String getEventType() { return eventType; }
	public void setEventType(String eventType) { this.eventType = eventType; }
	public void setHasValue(Boolean hasValue) { this.hasValue = hasValue; }

	/** The event carries a value of a sensor, not just the fact that it happened. */
	public boolean hasValue() { return hasValue != null && hasValue; }
	/**
	 * Getter in JavaBeans form that gives the same null-safe result as hasValue.
	 */
	public boolean getHasValue() { return hasValue(); }
}
