/*
 * Declares a MeasurementH21 subclass that adds no members and inherits everything unchanged.
 */
package com.quanora.measurement;

public class BaroPressure_DRWL extends MeasurementH21
{
}
