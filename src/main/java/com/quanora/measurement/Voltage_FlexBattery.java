/*
 * Converts a raw battery count to volts with a fixed linear formula and reports the sensor's range
 * by passing the counts full-raw minus one and zero through Xfer.
 */
package com.quanora.measurement;

public class Voltage_FlexBattery extends Voltage_Battery {

// PROPERTIES ***********************************************************************************************************************************************************

    public Voltage_FlexBattery () {
        m_strLongProp   = "Battery";
        m_strProp       = "Batt";
    }

// METHODS **************************************************************************************************************************************************************

    public double Xfer ( int[] iRaw ) {
        // Reads only iRaw[0]; with m_bDisplayRaw set, the count comes back unchanged, otherwise
        // the voltage is rounded to getNumDecPlaces places.
        return m_bDisplayRaw ? iRaw[0] : roundTo(Voltage(iRaw[0], getFullRaw()), getNumDecPlaces());
    }

    public double Voltage ( double rawBatt, double dblFullRaw ) {
        // dblFullRaw is ignored; count 100 gives 100 × 0.10725 + 0.2 = 10.925.
        return rawBatt * 0.10725 + 0.2;
    }

    public double[] getSensorFullRange () {
        double[] myDoubles = new double[2];
        int[] myInts = {0, 0};
        try {
            // Index 0 gets the top count's value and index 1 gets count zero's.
            myInts[0] = (int) (getFullRaw() - 1);
            myDoubles[0] = Xfer(myInts);
            myInts[0] = 0;
            myDoubles[1] = Xfer(myInts);
        } catch (Exception ex) {
            myDoubles[0] = Double.NaN;
            myDoubles[1] = Double.NaN;
        }
        return myDoubles;
    }
}
