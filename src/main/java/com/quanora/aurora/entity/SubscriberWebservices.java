/*
 * Links one subscriber to one web service and keeps a hit count for that pair.
 */
package com.quanora.aurora.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class SubscriberWebservices
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	@ManyToOne
	private Subscribers subscriberId;
	@ManyToOne
	private Webservices webserviceId;
	/**
	 * Nullable Integer; this class only stores the value it is given and does no counting.
	 */
	private Integer hits;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	/**
	 * The subscriber has only a setter; this reference owns the link that Subscribers lists.
	 */
	public void setSubscriberId(Subscribers subscriberId) { this.subscriberId = subscriberId; }
	public Webservices getWebserviceId() { return webserviceId; }
	public void setWebserviceId(Webservices webserviceId) { this.webserviceId = webserviceId; }
	public Integer getHits() { return hits; }
	public void setHits(Integer hits) { this.hits = hits; }
}
