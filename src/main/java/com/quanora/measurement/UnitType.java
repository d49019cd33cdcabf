package com.quanora.measurement;

//
// Description:
//		Unit systems: SI or US.
//
public enum UnitType {
	/**
	 * The two unit systems a measurement can be shown in.
	 */
	SI,US
}
