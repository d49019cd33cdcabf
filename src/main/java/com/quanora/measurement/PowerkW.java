package com.quanora.measurement;

//
// Description:
//		Power in kW extension of Measurement class. 
//		Normalized conversion code for
//		power sensors with engineering units of kW.
//

public class PowerkW extends MeasurementH21 
{

}
