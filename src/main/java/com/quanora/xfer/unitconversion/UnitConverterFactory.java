package com.quanora.xfer.unitconversion;

import com.quanora.xfer.unitconversion.converter.UnitConverter;

/**
 * The converter between the SI unit and the default US unit of a measurement type.
 */
public class UnitConverterFactory
{
	private UnitConverterFactory() {}

	/**
	 * @throws IllegalArgumentException for a type that has no US unit of its own
	 */
	public static UnitConverter createUnitConverter(String measurementType)
	{
		String type = measurementType == null ? "" : measurementType.toLowerCase();
		if (type.equals("temperature") || type.equals("dew point"))
			return new UnitConverter(1.8, 32); // °C to °F
		if (type.equals("wind speed") || type.equals("gust speed"))
			return new UnitConverter(1 / 0.44704, 0); // m/s to mph
		if (type.equals("rain"))
			return new UnitConverter(1 / 25.4, 0); // mm to in
		if (type.equals("barometric pressure"))
			return new UnitConverter(1 / 33.8638866667, 0); // mbar to inHg
		if (type.equals("water level"))
			return new UnitConverter(1 / 0.3048, 0); // m to ft
		throw new IllegalArgumentException("No unit converter for measurement type " + measurementType);
	}
}
