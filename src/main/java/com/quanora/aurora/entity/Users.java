/*
 * A user name and the user's preference rows, with saves and deletes cascading to those rows; the
 * user also exposes the active subset and a second getter name for its id.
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

@Entity
public class Users
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	private String userName;
	/**
	 * Unordered list with no setter; add rows to the returned list and set each row's userId,
	 * which owns the link.
	 */
	@OneToMany(mappedBy = "userId", cascade = CascadeType.ALL)
	private List<UserPreferences> userPreferencesCollection = new ArrayList<UserPreferences>();

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	/**
	 * Returns the managed list itself, so changes to it change this user's rows.
	 */
	public List<UserPreferences> getUserPreferencesCollection() { return userPreferencesCollection; }

	/** The rows whose isActive flag is set. */
	public List<UserPreferences> getActiveUserPreferencesCollection() { return ActiveRows.of(userPreferencesCollection, UserPreferences::isActive); }

	/** The user's id under the name the data warehouse knows it by. */
	public Integer getUserId() { return id; }
}
