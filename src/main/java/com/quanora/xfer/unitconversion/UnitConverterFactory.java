package com.quanora.xfer.unitconversion;

import com.quanora.xfer.unitconversion.converter.UnitConverter;

/**
 * The converter between the SI unit and the default US unit of a measurement type.
 */
public class UnitConverterFactory
{
	private UnitConverterFactory() {}

	/**
	 * A type whose US unit is its SI unit (RH, voltage...) gets the identity; the precision of a
	 * sensor in US units asks for the converter of every type.
	 *
	 * @throws IllegalArgumentException for a sensor without a measurement type
	 */
	public static UnitConverter createUnitConverter(String measurementType)
	{
		if (measurementType == null)
			throw new IllegalArgumentException("No unit converter without a measurement type");
		// Matching ignores case but is otherwise exact, so a name with extra spaces gets the
		// identity.
		String type = measurementType.toLowerCase();
		// 20 °C gives 20 * 1.8 + 32 = 68 °F.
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
		// Every other type, unknown names included, keeps its value unchanged.
		return new UnitConverter(1, 0);
	}
}
