package com.quanora.measurement;

//
// Description:
//		Common HOBOware simplified rain extension of Measurement class. 
//		Normalized conversion code for
//		rainfall sensors as displayed in HOBOware.
//

public class Rain_HWS extends MeasurementH21 
{


}
