package com.quanora.dw.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A user of the data warehouse; userId is the user's id in the operational database.
 */
@Entity
@Table(name = "dim_user")
public class User
{
	/**
	 * The database assigns the key on insert; there is no setter.
	 */
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer userKey;
	private Integer userId;
	/**
	 * Boxed and may be null. UserFacade.findActiveById matches only true, so a null row counts as
	 * inactive.
	 */
	private Boolean isActive;

	public Integer getUserKey() { return userKey; }
	public Integer getUserId() { return userId; }
	public void setUserId(Integer userId) { this.userId = userId; }
	public Boolean getIsActive() { return isActive; }
	public void setIsActive(Boolean isActive) { this.isActive = isActive; }
}
