package com.quanora.dw.entity.manager;

public class UnitOfMeasureFacade extends DwFacade
{
}
