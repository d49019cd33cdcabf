package com.quanora.measurement;

//
// Description:
//		Common HOBOware simplified relative humidity extension of Measurement class. 
//		Normalized conversion code for HOBOware relative humidity loggers.
//		Differs from the H21 standard algorithm as follows:
//
//		values limited to range of 1 to 100
//

public class RH_HWS extends MeasurementH21 
{


	@Override
	public double Xfer(int[] raw)
	{
		// Raw display mode returns the first raw count unchanged, with no clamping.
		if(m_bDisplayRaw == true)
			return raw[0];
		
		double dblRH = super.Xfer(raw);

		// Clamps to 1..100 percent: 0.4 becomes 1.0 and 103.2 becomes 100.0.
		if(dblRH < 1)
			dblRH = 1.0;
		else if(dblRH > 100)
			dblRH = 100.0;

		return dblRH;
	}
	

}
