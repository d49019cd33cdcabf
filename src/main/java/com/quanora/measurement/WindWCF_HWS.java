/*
 * Declares no members; all behavior is inherited from MeasurementH21.
 */
package com.quanora.measurement;

public class WindWCF_HWS extends MeasurementH21 {
}
