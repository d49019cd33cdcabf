/*
 * Pairs a Sensor with its export column order and key; the executor numbers sensors added without
 * an explicit sequence from 999 upward.
 */
package com.quanora.data;

import com.quanora.dw.entity.Sensor;

public class DWSensor {
	private Sensor sensor;
	private int columnOrder;
	private int sensorKey;

	public DWSensor(Sensor sensor, int columnOrder, int sensorKey) {
		this.sensor = sensor;
		this.columnOrder = columnOrder;
		this.sensorKey = sensorKey;
	}

	public int getSensorKey() {
		return sensorKey;
	}

	public Sensor getSensor() {
		return sensor;
	}

	public int getColumnOrder() {
		return columnOrder;
	}
}
