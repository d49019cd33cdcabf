/*
 * Declares a MeasurementH21 subtype with an empty body, so all behavior is inherited.
 */
package com.quanora.measurement;

public class DiffPressure_Float extends MeasurementH21
{
}
