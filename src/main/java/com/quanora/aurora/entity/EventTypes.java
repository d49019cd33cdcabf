/*
 * Maps a lookup row that names a kind of event by a string; Events rows point at it through their
 * eventTypeId link.
 */
package com.quanora.aurora.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class EventTypes
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	private String eventType;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getEventType() { return eventType; }
	public void setEventType(String eventType) { this.eventType = eventType; }
}
