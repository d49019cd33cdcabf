/*
 * A checked exception carrying the query and the row limit it exceeded; the message names the
 * query, so dataQuery must be non-null.
 */
package com.quanora.datadelivery.file;

import com.quanora.aurora.entity.datadelivery.DataQuery;

/**
 * thrown when the max number of query rows is exceeded
 *
 */
public class TooManyQueryRowsException extends Exception {

	private DataQuery dataQuery;
	private long maxQueryRows;
	
	public TooManyQueryRowsException(DataQuery dataQuery,long maxQueryRows) {
		super("DataQuery named : " + dataQuery.getQueryName() + " exceeded the maximum allowed number of query rows. Max allowed: " + maxQueryRows);
		this.dataQuery = dataQuery;
		this.maxQueryRows = maxQueryRows;
	}
	
	public DataQuery getDataQuery() {
		return dataQuery;
	}
	
	public long getMaxAllowedQueryRows() {
		return maxQueryRows;
	}
}
