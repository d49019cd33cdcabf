/*
 * Maps a fixed-id condition value modifier row to its ConditionValueModifier constant; the id is
 * assigned by hand, not generated.
 */
package com.quanora.aurora.entity;

import com.quanora.aurora.entity.OnsetEntityEnums.ConditionValueModifier;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class ConditionValueModifiers
{
	@Id
	private Integer id;
	private String conditionValueModifier;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getConditionValueModifier() { return conditionValueModifier; }
	public void setConditionValueModifier(String conditionValueModifier) { this.conditionValueModifier = conditionValueModifier; }

	/** The modifier whose id is this row's id, or null. */
	public ConditionValueModifier getModifier()
	{
		// Returns the first constant whose id equals this row's id; a null id or no match gives
		// null.
		for (ConditionValueModifier modifier : ConditionValueModifier.values())
			if (id != null && modifier.getId() == id)
				return modifier;
		return null;
	}
}
