/*
 * Looks up one of a deployment's active configurations by its type name. Each public method walks
 * the active configurations list in order, compares each entry's type name to a fixed word
 * ignoring case, and returns the first match or null. The methods share no state and can be called
 * in any order.
 */
package com.quanora.aurora.util.configurations;

import com.quanora.aurora.entity.Configurations;
import com.quanora.aurora.entity.Deployments;

import java.util.List;

public class ConfigurationsUtilities {

	/**
	 * The private constructor keeps the class from being instantiated, so only its static lookups
	 * are used.
	 */
	private ConfigurationsUtilities() {
	}
	
	/**
	 * Retrieves the SAVEAS file prefix configuration for a deployment.
	 * 
	 * @param deployment
	 * @return
	 */
	public static Configurations filePrefixConfiguration(Deployments deployment) {
    	List<Configurations> configurations = deployment.getActiveConfigurationsCollection();
        for(Configurations configuration : configurations) {
        	// The compare ignores case, so "FilePrefix" and "fileprefix" both match; if several
        	// entries share the type, the earliest in the list wins.
        	if(configuration.getConfigurationTypeId().getConfigurationType().equalsIgnoreCase("fileprefix")) {
        		return configuration;
        	}
        }
        // An empty list, or one with no matching type, gives null, so callers must check the
        // result before use.
        return null;
	}
	
	/**
	 * Retrieves the description configuration for a deployment.
	 * 
	 * @param deployment
	 * @return
	 */
	public static Configurations descriptionConfiguration(Deployments deployment) {
    	List<Configurations> configurations = deployment.getActiveConfigurationsCollection();
        for(Configurations configuration : configurations) {
        	if(configuration.getConfigurationTypeId().getConfigurationType().equalsIgnoreCase("description")) {
        		return configuration;
        	}
        }
        return null;
	}
	
	/**
	 * Retrieves the save text configuration for a deployment.
	 * 
	 * @param deployment
	 * @return
	 */
	public static Configurations saveTextConfiguration(Deployments deployment) {
    	List<Configurations> configurations = deployment.getActiveConfigurationsCollection();
        for(Configurations configuration : configurations) {
        	if(configuration.getConfigurationTypeId().getConfigurationType().equalsIgnoreCase("savetext")) {
        		return configuration;
        	}
        }
        return null;
	}

}
