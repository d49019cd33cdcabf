package com.quanora.data;

import com.quanora.aurora.entity.datadelivery.ExportPreference;
import com.quanora.data.file.AuroraFileGenerator;
import com.quanora.datadelivery.file.TooManyQueryRowsException;
import com.quanora.measurement.UnitType;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * A component which for a given connection and export preference metadata executes the query, and generates a file with the
 * result.
 * 
 */
public interface AuroraQueryExecutor {

	/**
	 * Executes the query for the instance, and generates an export file with the specified desired unit type.
	 * 
	 * @param connection The database connection.
	 * @param exportPreference The export preference metadata to use to generate the file.
	 * @param desiredUnitSystem The desired unit type to use in the file.
	 * @return The newly generated file.
	 * @throws TooManyQueryRowsException The query results are too large.
	 * @throws IOException An unexpected error occurred during write operations.
	 * @throws SQLException An unexpected sql exception occurred.
	 */
	public File exportDataToFile(Connection connection, ExportPreference exportPreference, UnitType desiredUnitSystem) throws TooManyQueryRowsException, IOException, SQLException;
	
	/**
	 * Returns the file generator for this executor instance.
	 * 
	 * @return AuroraFileGenerator of this executor.
	 */
	public AuroraFileGenerator getFileGenerator();
	
}
