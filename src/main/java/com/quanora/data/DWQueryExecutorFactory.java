/*
 * Hands out one lazily created factory whose methods each build a new DWQueryExecutor per call.
 */
package com.quanora.data;

import com.quanora.aurora.entity.datadelivery.DataQuery;

import java.util.Map;

public class DWQueryExecutorFactory {

	private static DWQueryExecutorFactory INSTANCE;

	private DWQueryExecutorFactory() {
	}
	
	public static DWQueryExecutorFactory getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DWQueryExecutorFactory();
		}
		return INSTANCE;
	}
	
	public DWQueryExecutor getDWQueryExecutor(DataQuery query, long maxQueryRows) {
		return new DWQueryExecutor(query, maxQueryRows);
	}
	
	/**
	 * Keys of sensorLastReadingTimes are sensor ids as strings, holding epoch milliseconds; the
	 * executor reads only rows newer than each stored time, but never older than the query's
	 * relative range.
	 */
	public DWQueryExecutor getDWQueryExecutor(DataQuery query, long maxQueryRows, Map<String,Long> sensorLastReadingTimes) {
		return new DWQueryExecutor(query, maxQueryRows, sensorLastReadingTimes);
	}
}
