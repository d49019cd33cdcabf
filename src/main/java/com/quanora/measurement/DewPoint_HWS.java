package com.quanora.measurement;

public class DewPoint_HWS extends MeasurementH21
{
	MeasurementH21 m_OMtemp;
	MeasurementH21 m_OMrh;

	// Constructor.
	public DewPoint_HWS()
	{
		m_strLongProp = "Dew Point";
		m_strProp = "DewPt";
	}

	// Constructor.
	public DewPoint_HWS(MeasurementH21 temp, MeasurementH21 rh)
	{
		m_strLongProp = "Dew Point";
		m_strProp = "DewPt";

		// Save the passed-in objects.
		m_OMtemp = temp;
		m_OMrh = rh;
	}

	@Override
	public double Xfer(int[] raw)
	{
		// Decode samples. The raw array should have two elements in it.
		// One of them is the temperature, the other is relative humidity.
		int iTemp[] = new int[1];
		// Raw must hold at least two samples: temperature first, then RH.
		iTemp[0] = raw[0];
		int iRH[] = new int[1];
		iRH[0] = raw[1];

		// Compute saturated mask for temperature.
		long l = 1;
		// Builds getSampleBits() one-bits, then subtracts one. For 12 bits, 4095 becomes 4094, the
		// missing-data value.
		for (int i=0; i<m_OMtemp.getSampleBits()-1; i++)
			l = l<<1 | 1;
		l = l-1;

		// If missing data condition, return a missing data code.
		if (iTemp[0] == l)
			return -888.88;

		// Compute saturated mask for RH.
		l = 1;
		for (int i=0; i<m_OMrh.getSampleBits()-1; i++)
			l = l<<1 | 1;
		l = l-1;

		// If missing data condition, return a missing data code.
		if (iRH[0] == l)
			return -888.88;

		// Look up temperature and RH values.
		double dTempC = m_OMtemp.Xfer(iTemp);
		double dRH = m_OMrh.Xfer(iRH);

		// Compute the dew point.
		double dValue = StdDewPointC(dTempC, dRH);

		return roundTo(dValue, getNumDecPlaces());
	}

	/**
	 *  Given temp and RH, compute the dew point.
     */
	public static double StdDewPointC(double	realTempC,
									  double	realRH)
	{
		// Check for special conditions.
		if (realRH < .000001)
			return -273;
		// RH above 100 is treated as saturated, so the dew point equals the temperature.
		if (realRH > 100)
			return realTempC;
		// Calc dew pt.
		double es = 6.1078 * Math.pow(10, 7.5*realTempC/(realTempC+237.3));
		double e = realRH * es /100;
		return (-430.22 + 237.7 * Math.log(e)) / (-Math.log(e) + 19.08);
	}
}
