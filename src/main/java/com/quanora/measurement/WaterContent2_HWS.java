/*
 * Maps a raw count to a value through a fixed eighth-degree polynomial, returning it without
 * rounding.
 */
package com.quanora.measurement;

public class WaterContent2_HWS extends MeasurementH21 {
    @Override
    public double Xfer ( int[] raw ) {
        // Xfer does no rounding and returns exactly what XferUnrounded computes.
        return XferUnrounded(raw);
    }
    
    @Override
    public double XferUnrounded ( int[] raw ) {
        int iStored = raw[0];
        // The result is also stored in m_dblFN; a count of 0 leaves only the constant term,
        // −0.4737095406.
        m_dblFN = -3.040672325e-27 * Math.pow(iStored, 8.0)
                + 5.35006843e-23 * Math.pow(iStored, 7.0)
                - 3.919753656e-19 * Math.pow(iStored, 6.0)
                + 1.552292472e-15 * Math.pow(iStored, 5.0)
                - 3.618073281e-12 * Math.pow(iStored, 4.0)
                + 5.102514553e-9 * Math.pow(iStored, 3.0)
                - 4.35720783e-6 * Math.pow(iStored, 2.0)
                + 0.002315001501 * Math.pow(iStored, 1.0) 
                - 0.4737095406;
        return m_dblFN;
    }

}
