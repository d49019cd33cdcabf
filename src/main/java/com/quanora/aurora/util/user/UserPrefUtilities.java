package com.quanora.aurora.util.user;

import java.util.Collection;

import com.quanora.aurora.entity.UserPreferences;
import com.quanora.aurora.entity.Users;

public class UserPrefUtilities
{
	
	/**
	 * Retrieve a 'UnitSystem' preference for the user, or null if the user has none.
	 */
	public static UserPreferences getUnitPreferenceForUser(Users user)
	{
		// Throws NullPointerException when the user has no preferences collection; an empty
		// collection returns null.
		Collection<UserPreferences> userPrefs = user.getActiveUserPreferencesCollection();
		for(UserPreferences pref : userPrefs)
		{
			// The preference name matches case-insensitively. The first match wins if a user has
			// several.
			if(pref.getPreferenceChoiceId().getPreferenceId().getPreference().equalsIgnoreCase("UnitSystem"))
			{
				return pref;
			}
		}
		
		return null;
	}
	
}
