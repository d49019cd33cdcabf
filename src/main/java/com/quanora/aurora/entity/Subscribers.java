/*
 * A subscriber's token and descriptions and the web services it is linked to; saving or deleting a
 * subscriber cascades to those link rows.
 */
package com.quanora.aurora.entity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

@Entity
public class Subscribers
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	/**
	 * The token can be set here but this class has no getter for it.
	 */
	private String token;
	private String description;
	private String subDescription;
	/**
	 * Sorted by id on load; SubscriberWebservices.subscriberId owns the link, so added rows need
	 * setSubscriberId called to be stored under this subscriber.
	 */
	@OneToMany(mappedBy = "subscriberId", cascade = CascadeType.ALL) @OrderBy("id")
	private List<SubscriberWebservices> subscriberWebservicesCollection = new ArrayList<SubscriberWebservices>();

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public void setToken(String token) { this.token = token; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getSubDescription() { return subDescription; }
	public List<SubscriberWebservices> getSubscriberWebservicesCollection() { return subscriberWebservicesCollection; }
}
