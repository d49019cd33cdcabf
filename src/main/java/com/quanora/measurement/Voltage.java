package com.quanora.measurement;

//
// Description:
//		Voltage extension of Measurement class. 
//		Normalized conversion code for
//		Voltage sensors.
//

public class Voltage extends MeasurementH21 
{

}
