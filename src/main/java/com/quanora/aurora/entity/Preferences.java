/*
 * Names a preference and holds its choices; saving or deleting a preference cascades to every
 * choice in its list.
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
public class Preferences
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	private String preference;
	/**
	 * The list has no setter and no OrderBy, so callers add to the returned list and must also set
	 * each choice's preferenceId, which owns the link.
	 */
	@OneToMany(mappedBy = "preferenceId", cascade = CascadeType.ALL)
	private List<PreferenceChoices> preferenceChoicesCollection = new ArrayList<PreferenceChoices>();

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getPreference() { return preference; }
	public void setPreference(String preference) { this.preference = preference; }
	public List<PreferenceChoices> getPreferenceChoicesCollection() { return preferenceChoicesCollection; }
}
