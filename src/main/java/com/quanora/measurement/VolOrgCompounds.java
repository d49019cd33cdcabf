package com.quanora.measurement;

//
// Description:
//		Volatile Organic Compounds (VOC)
//

public class VolOrgCompounds extends MeasurementH21 
{

}
