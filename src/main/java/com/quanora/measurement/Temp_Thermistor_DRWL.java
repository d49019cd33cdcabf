package com.quanora.measurement;

//
// Description:
//		Common HOBOware simplified temperature extension of Measurement 
//		class. 
//

public class Temp_Thermistor_DRWL extends MeasurementH21 
{
}
