package com.quanora.aurora.entity.manager;

import com.quanora.aurora.entity.Modules;

public class ModulesFacade extends AuroraFacade
{
	/** The module of that id, or null. */
	public Modules findById(int id)
	{
		// The id is a primitive int, so a null can never reach find.
		return getEntityManager().find(Modules.class, id);
	}
}
