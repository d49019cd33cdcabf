package com.quanora.dw.entity.manager;

public class MeasurementTypeFacade extends DwFacade
{
}
