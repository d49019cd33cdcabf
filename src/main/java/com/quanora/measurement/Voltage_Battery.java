/*
 * Abstract base for battery-voltage measurements: subclasses supply Voltage to turn a raw count
 * into volts, Xfer to map a raw sample array to the shown value, and getSensorFullRange for the
 * sensor's bounds.
 */
package com.quanora.measurement;

public abstract class Voltage_Battery extends Measurement {

// PROPERTIES ***********************************************************************************************************************************************************

    public Voltage_Battery () { }

// METHODS **************************************************************************************************************************************************************

    public abstract double Voltage (double rawBatt, double dblFullRaw);
    
    public abstract double Xfer (int[] iRaw);

    public abstract double[] getSensorFullRange ();
}
