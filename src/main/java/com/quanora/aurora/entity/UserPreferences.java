/*
 * Records which preference choice a user has picked, with an active flag;
 * Users.getActiveUserPreferencesCollection keeps only rows whose flag reads true.
 */
package com.quanora.aurora.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class UserPreferences
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	/**
	 * Owns the user link that Users.userPreferencesCollection is mapped by, so a new row must have
	 * this set.
	 */
	@ManyToOne
	private Users userId;
	@ManyToOne
	private PreferenceChoices preferenceChoiceId;
	/**
	 * Only 1 counts as active; null and 0 do not.
	 */
	private Short isActive;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public Users getUserId() { return userId; }
	public void setUserId(Users userId) { this.userId = userId; }
	public PreferenceChoices getPreferenceChoiceId() { return preferenceChoiceId; }
	public void setPreferenceChoiceId(PreferenceChoices preferenceChoiceId) { this.preferenceChoiceId = preferenceChoiceId; }
	public Short getIsActive() { return isActive; }
	public void setIsActive(Short isActive) { this.isActive = isActive; }

	public boolean isActive() { return isActive != null && isActive == 1; }
	public void setIsActive(boolean value) { this.isActive = (short) (value ? 1 : 0); }
}
