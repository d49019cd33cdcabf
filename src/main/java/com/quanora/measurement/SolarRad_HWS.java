package com.quanora.measurement;

//
// Description:
//		Common HOBOware simplified solar radiation extension of Measurement class. 
//		Normalized conversion code for
//		solar radiation sensors as displayed in HOBOware.
//

public class SolarRad_HWS extends MeasurementH21 
{


}
