/*
 * Declares a MeasurementH21 subclass that adds no members and inherits everything unchanged.
 */
package com.quanora.measurement;

public class CurrentMilliAmps extends MeasurementH21
{
}
