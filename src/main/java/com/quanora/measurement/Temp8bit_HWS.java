package com.quanora.measurement;

//
// Description:
//		Common HOBOware simplified temperature extension of Measurement 
//		class. 
//

public class Temp8bit_HWS extends MeasurementH21 
{
	
}
