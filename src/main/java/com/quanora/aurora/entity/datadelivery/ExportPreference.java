/*
 * Holds one user's settings for exported files as a JPA entity: how dates, times and numbers are
 * written, the column separator, and which extra columns or header lines are included. The row
 * links to its user but is stored as its own table, with a key the database generates.
 */
package com.quanora.aurora.entity.datadelivery;

import com.quanora.aurora.entity.Users;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class ExportPreference
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	/**
	 * Many-to-one, so several preference rows may point at the same user; nothing here keeps it to
	 * one per user.
	 */
	@ManyToOne
	private Users user;
	/**
	 * The format and separator strings are stored as given; no pattern or length is checked in
	 * this class.
	 */
	private String dateFormat;
	private String dateSeparator;
	private String timeFormat;
	private String positiveNumberFormat;
	private String negativeNumberFormat;
	private String columnSeparator;
	/**
	 * The include and separate settings are Integers rather than booleans, so an unset one reads
	 * as null; no range is enforced here, and the values each flag may take depend on the callers
	 * that set and read them.
	 */
	private Integer includeExportSettingsInHeader;
	private Integer includeLineNumber;
	private Integer separateDateAndTime;
	private Integer includeSensorLabel;
	/**
	 * Whether sensor serial numbers are added, kept in the same Integer form as the other flags.
	 */
	private Integer includeSensorSn;

	/**
	 * The id stays null until the row is first inserted.
	 */
	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public Users getUser() { return user; }
	public void setUser(Users user) { this.user = user; }
	public String getDateFormat() { return dateFormat; }
	public void setDateFormat(String dateFormat) { this.dateFormat = dateFormat; }
	public String getDateSeparator() { return dateSeparator; }
	public void setDateSeparator(String dateSeparator) { this.dateSeparator = dateSeparator; }
	public String getTimeFormat() { return timeFormat; }
	public void setTimeFormat(String timeFormat) { this.timeFormat = timeFormat; }
	public String getPositiveNumberFormat() { return positiveNumberFormat; }
	public void setPositiveNumberFormat(String positiveNumberFormat) { this.positiveNumberFormat = positiveNumberFormat; }
	public String getNegativeNumberFormat() { return negativeNumberFormat; }
	public void setNegativeNumberFormat(String negativeNumberFormat) { this.negativeNumberFormat = negativeNumberFormat; }
	public String getColumnSeparator() { return columnSeparator; }
	public void setColumnSeparator(String columnSeparator) { this.columnSeparator = columnSeparator; }
	public Integer getIncludeExportSettingsInHeader() { return includeExportSettingsInHeader; }
	public void setIncludeExportSettingsInHeader(Integer includeExportSettingsInHeader) { this.includeExportSettingsInHeader = includeExportSettingsInHeader; }
	public Integer getIncludeLineNumber() { return includeLineNumber; }
	public void setIncludeLineNumber(Integer includeLineNumber) { this.includeLineNumber = includeLineNumber; }
	public Integer getSeparateDateAndTime() { return separateDateAndTime; }
	public void setSeparateDateAndTime(Integer separateDateAndTime) { this.separateDateAndTime = separateDateAndTime; }
	public Integer getIncludeSensorLabel() { return includeSensorLabel; }
	public void setIncludeSensorLabel(Integer includeSensorLabel) { this.includeSensorLabel = includeSensorLabel; }
	public Integer getIncludeSensorSn() { return includeSensorSn; }
	public void setIncludeSensorSn(Integer includeSensorSn) { this.includeSensorSn = includeSensorSn; }
}
