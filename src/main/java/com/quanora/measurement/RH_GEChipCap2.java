package com.quanora.measurement;

//
// Description:
//		Common Relative humidity extension of Measurement class. 
//		Normalized conversion code for
//		relative humidity sensors.
//

public class RH_GEChipCap2 extends MeasurementH21 
{
	

}
