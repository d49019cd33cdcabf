/*
 * One selectable value of a preference; each choice points to its Preferences row, and users pick
 * it through UserPreferences rows.
 */
package com.quanora.aurora.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class PreferenceChoices
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	private String preferenceChoice;
	/**
	 * This side owns the foreign key, so a choice shows up in
	 * Preferences.getPreferenceChoicesCollection after a reload only if this reference is set.
	 */
	@ManyToOne
	private Preferences preferenceId;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getPreferenceChoice() { return preferenceChoice; }
	public void setPreferenceChoice(String preferenceChoice) { this.preferenceChoice = preferenceChoice; }
	public Preferences getPreferenceId() { return preferenceId; }
	public void setPreferenceId(Preferences preferenceId) { this.preferenceId = preferenceId; }
}
