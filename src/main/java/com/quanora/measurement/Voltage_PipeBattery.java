/*
 * Battery measurement with a 512-count full scale, three-decimal display and its own scaling,
 * reusing the parent's Xfer and range logic.
 */
package com.quanora.measurement;

public class Voltage_PipeBattery extends Voltage_FlexBattery {

// PROPERTIES ***********************************************************************************************************************************************************

    public Voltage_PipeBattery () {
        super();
        // With 512 set here, getSensorFullRange evaluates count 511.
        setFullRaw (512);
        m_strAllValuePatterns = new String[1];
        m_strAllValuePatterns[0] = "#,##0.000;-#,##0.000";
        m_dblRoundingValues = new double[1];
        m_dblRoundingValues[0] = 0.001; // three digit round to nearest 0.001
    }

// METHODS **************************************************************************************************************************************************************

    @Override
    public double Voltage ( double rawBatt, double dblFullRaw ) {
        // Count 100 gives 100 × 0.02414 / 4 = 0.6035 volts; dblFullRaw is unused.
        return rawBatt * 0.02414 / 4.0;
    }
}
