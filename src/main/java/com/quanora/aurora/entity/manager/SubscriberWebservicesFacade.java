/*
 * Declares a facade with no methods of its own; it only inherits AuroraFacade's EntityManager
 * access and save.
 */
package com.quanora.aurora.entity.manager;

public class SubscriberWebservicesFacade extends AuroraFacade
{
}
