package com.quanora.aurora.entity.manager;

public class DeviceModulesFacade extends AuroraFacade
{
}
