/*
 * A web service's name and HTTP method; SubscriberWebservices rows point here to pair it with a
 * subscriber and a hit count.
 */
package com.quanora.aurora.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A web-service endpoint and its HTTP method.
 */
@Entity
public class Webservices
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	private String name;
	/**
	 * Any string is accepted; nothing here checks the value.
	 */
	private String method;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getMethod() { return method; }
	public void setMethod(String method) { this.method = method; }
}
