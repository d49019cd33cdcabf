/*
 * Hands out QueryExecutor instances through one shared factory object. Each method picks either
 * the full-range constructor or the new-data-only constructor, depending on whether last reading
 * times are passed.
 */
package com.quanora.datadelivery;

import com.quanora.aurora.entity.datadelivery.DataQuery;

import java.util.Map;

/**
 * Convenience class for obtaining instance of AuroraQueryExecutor.
 */
public class QueryExecutorFactory {

    private static QueryExecutorFactory INSTANCE;

    private QueryExecutorFactory() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static QueryExecutorFactory getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new QueryExecutorFactory();
        }
        return INSTANCE;
    }

    public QueryExecutor getQueryExecutor(DataQuery query, long maxQueryRows) {
        return new QueryExecutor(query, maxQueryRows);
    }
    public QueryExecutor getQueryExecutor(DataQuery query, long maxQueryRows, Map<String, Long> sensorLastReadingTimes) {
        return new QueryExecutor(query, maxQueryRows, sensorLastReadingTimes);
    }

}
