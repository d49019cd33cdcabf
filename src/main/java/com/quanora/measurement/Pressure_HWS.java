package com.quanora.measurement;

//
// Description:
//		Common HOBOware simplified pressure extension of Measurement class. 
//		Normalized conversion code for HOBOware pressure loggers.
//

public class Pressure_HWS extends MeasurementH21 
{

}
