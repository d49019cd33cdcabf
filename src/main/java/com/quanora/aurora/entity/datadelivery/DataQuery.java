/*
 * A user's saved data-delivery query, with its name, time zone, time window, file format and
 * options, plus the deployments and warehouse devices it covers. Saving or deleting a query
 * cascades to both lists and, through them, to their sensors and logger configs.
 * getTimeCriteriaAsString turns the time window into text chosen by the range type's value.
 */
package com.quanora.aurora.entity.datadelivery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.quanora.aurora.entity.Users;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class DataQuery
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	private String queryName;
	private String timezone;
	/**
	 * In getTimeCriteriaAsString, fromDate and toDate serve the before, after and between ranges,
	 * while timeValue and timeTypeId serve the relative range.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date fromDate;
	@Temporal(TemporalType.TIMESTAMP)
	private Date toDate;
	private Integer timeValue;
	@ManyToOne
	private DataQueryTimeType timeTypeId;
	@ManyToOne
	private DataQueryTimeRangeType timeRangeTypeId;
	@ManyToOne
	private DataQueryFileFormat fileFormat;
	private Integer includeEvents;
	private Integer mergeLikeSensors;
	@ManyToOne
	private Users user;
	/**
	 * The children own these links through their dataQuery field, so rows added here need
	 * setDataQuery(this) to be stored.
	 */
	@OneToMany(mappedBy = "dataQuery", cascade = CascadeType.ALL) @OrderBy("id")
	private List<DataQueryDeployment> dataQueryDeploymentList = new ArrayList<DataQueryDeployment>();
	@OneToMany(mappedBy = "dataQuery", cascade = CascadeType.ALL) @OrderBy("id")
	private List<DataQueryDWDevice> dataQueryDWDeviceList = new ArrayList<DataQueryDWDevice>();

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getQueryName() { return queryName; }
	public void setQueryName(String queryName) { this.queryName = queryName; }
	public String getTimezone() { return timezone; }
	public void setTimezone(String timezone) { this.timezone = timezone; }
	public Date getFromDate() { return fromDate; }
	public void setFromDate(Date fromDate) { this.fromDate = fromDate; }
	public Date getToDate() { return toDate; }
	public void setToDate(Date toDate) { this.toDate = toDate; }
	public Integer getTimeValue() { return timeValue; }
	public void setTimeValue(Integer timeValue) { this.timeValue = timeValue; }
	public DataQueryTimeType getTimeTypeId() { return timeTypeId; }
	public void setTimeTypeId(DataQueryTimeType timeTypeId) { this.timeTypeId = timeTypeId; }
	public DataQueryTimeRangeType getTimeRangeTypeId() { return timeRangeTypeId; }
	public void setTimeRangeTypeId(DataQueryTimeRangeType timeRangeTypeId) { this.timeRangeTypeId = timeRangeTypeId; }
	public DataQueryFileFormat getFileFormat() { return fileFormat; }
	public void setFileFormat(DataQueryFileFormat fileFormat) { this.fileFormat = fileFormat; }
	public Integer getIncludeEvents() { return includeEvents; }
	public void setIncludeEvents(Integer includeEvents) { this.includeEvents = includeEvents; }
	public Integer getMergeLikeSensors() { return mergeLikeSensors; }
	public void setMergeLikeSensors(Integer mergeLikeSensors) { this.mergeLikeSensors = mergeLikeSensors; }
	public Users getUser() { return user; }
	public void setUser(Users user) { this.user = user; }
	public List<DataQueryDeployment> getDataQueryDeploymentList() { return dataQueryDeploymentList; }
	public List<DataQueryDWDevice> getDataQueryDWDeviceList() { return dataQueryDWDeviceList; }

	/** The time range in words, e.g. "Between 01/01/2020 00:00:00 and 01/02/2020 00:00:00" or "Over the past 2 days". */
	public String getTimeCriteriaAsString()
	{
		// A new formatter is made on each call and kept local, because SimpleDateFormat is not
		// thread-safe.
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		// Requires timeRangeTypeId to be set; its value is matched case-sensitively against
		// before, after and between.
		String range = timeRangeTypeId.getValue();
		// before needs toDate, after needs fromDate, and between needs both.
		if (range.equals("before"))
			return "Before " + format.format(toDate);
		if (range.equals("after"))
			return "After " + format.format(fromDate);
		if (range.equals("between"))
			return "Between " + format.format(fromDate) + " and " + format.format(toDate);
		// Any other value, unknown ones included, gives the relative form; for example, timeValue
		// 6 with a time type value of hours gives Over the past 6 hours.
		return "Over the past " + timeValue + " " + timeTypeId.getValue();
	}
}
