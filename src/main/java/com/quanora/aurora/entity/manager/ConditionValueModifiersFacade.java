/*
 * Loads the below and above condition modifier rows by the ids the ConditionValueModifier enum
 * carries.
 */
package com.quanora.aurora.entity.manager;

import com.quanora.aurora.entity.ConditionValueModifiers;
import com.quanora.aurora.entity.OnsetEntityEnums.ConditionValueModifier;

public class ConditionValueModifiersFacade extends AuroraFacade
{
	public ConditionValueModifiers findBelowConditionModifier()
	{
		// find returns null when no row has that id.
		return getEntityManager().find(ConditionValueModifiers.class, ConditionValueModifier.BELOW.getId());
	}

	public ConditionValueModifiers findAboveConditionModifier()
	{
		return getEntityManager().find(ConditionValueModifiers.class, ConditionValueModifier.ABOVE.getId());
	}
}
