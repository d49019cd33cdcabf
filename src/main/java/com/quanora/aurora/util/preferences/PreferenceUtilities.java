package com.quanora.aurora.util.preferences;

import com.quanora.aurora.entity.PreferenceChoices;
import com.quanora.aurora.entity.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Lookups over preference choices.
 */
public class PreferenceUtilities {

    /**
     * Find all Preference Choices that start with the text passed in.
     *
     * @param pref - The Preference
     * @param text - the text to match the beginning of.
     * @return List of matching Preference Choices.
     */
    public static List<PreferenceChoices> findChoicesStartWith(Preferences pref, String text) {
        List<PreferenceChoices> choices = new ArrayList<PreferenceChoices>();
        for (PreferenceChoices choice : pref.getPreferenceChoicesCollection()) {
            if (choice.getPreferenceChoice().startsWith(text)) {
                choices.add(choice);
            }
        }
        return choices;
    }
}
