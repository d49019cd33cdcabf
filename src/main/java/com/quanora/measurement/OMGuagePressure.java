package com.quanora.measurement;

//
// Description:
//		Gauge Pressure extension of Measurement class. 
//		Normalized conversion code for all
//		gauge pressure sensors.
//

public class OMGuagePressure extends MeasurementH21 
{

}
