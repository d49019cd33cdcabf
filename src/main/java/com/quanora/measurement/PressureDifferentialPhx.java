package com.quanora.measurement;

//
// Description:
//		Differential Pressure extension of Measurement class. 
//		Normalized conversion code for all
//		differential pressure sensors.
//

public class PressureDifferentialPhx extends MeasurementH21 
{

}
