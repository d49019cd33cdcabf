/*
 * Stores one deployment of a device for a user: its location, time zone, status, flags and audit
 * fields. It has five cascaded child lists whose foreign keys are owned by each child's
 * deploymentId field. Active child rows are picked through ActiveRows with each child's isActive()
 * rule. The transient launch description stays null until doPostLoadActions copies it from the
 * description configuration.
 */
package com.quanora.aurora.entity;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.quanora.aurora.util.configurations.ConfigurationsUtilities;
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
import javax.persistence.Transient;

@Entity
public class Deployments
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	@ManyToOne
	private Devices deviceId;
	@ManyToOne
	private Users userId;
	private String description;
	private Double latitude;
	private Double longitude;
	/**
	 * Stored as a nullable Long, but the setter takes a primitive long, so it cannot clear the
	 * value to null.
	 */
	private Long nextExpectedConnectionTime;
	/**
	 * Has a getter but no setter in this class.
	 */
	private Integer currentlyConnected;
	private String timeZone;
	private String currentStatus;
	/**
	 * BigInteger, so values wider than a long can be held.
	 */
	private BigInteger hardwareConfigAt;
	private Boolean useLaunchDescriptionAsPrefix;
	/**
	 * A Boolean rather than the Short 0/1 flags used by the child rows, and getIsActive() returns
	 * null when it was never set.
	 */
	private Boolean isActive;
	private Short accessLevel;
	private Integer gmtOffset;
	private String dataFileName;
	/**
	 * Activation, creation and update times are each stored with date and time.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date activateAt;
	@Temporal(TemporalType.TIMESTAMP)
	private Date createdAt;
	@Temporal(TemporalType.TIMESTAMP)
	private Date updatedAt;
	private Integer createdBy;
	private Integer updatedBy;
	/**
	 * Nullable; isSI() reads null as false.
	 */
	private Boolean isSi;
	/**
	 * Mapped by Alarms.deploymentId. Cascading ALL persists and removes the alarms with the
	 * deployment, and they load in id order; the other lists below use the same pattern.
	 */
	@OneToMany(mappedBy = "deploymentId", cascade = CascadeType.ALL) @OrderBy("id")
	private List<Alarms> alarmsCollection = new ArrayList<Alarms>();
	@OneToMany(mappedBy = "deploymentId", cascade = CascadeType.ALL) @OrderBy("id")
	private List<Configurations> configurationsCollection = new ArrayList<Configurations>();
	@OneToMany(mappedBy = "deploymentId", cascade = CascadeType.ALL) @OrderBy("id")
	private List<DeploymentIntervals> deploymentIntervalsCollection = new ArrayList<DeploymentIntervals>();
	@OneToMany(mappedBy = "deploymentId", cascade = CascadeType.ALL) @OrderBy("id")
	private List<Events> eventsCollection = new ArrayList<Events>();
	/**
	 * No getter exposes this list; addAlarmLog only appends to it.
	 */
	@OneToMany(mappedBy = "deploymentId", cascade = CascadeType.ALL) @OrderBy("id")
	private List<AlarmLogs> alarmLogsCollection = new ArrayList<AlarmLogs>();
	/**
	 * Not stored; null on every new or loaded instance until doPostLoadActions runs.
	 */
	@Transient
	private String launchDescription;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public Devices getDeviceId() { return deviceId; }
	public void setDeviceId(Devices deviceId) { this.deviceId = deviceId; }
	public Users getUserId() { return userId; }
	public void setUserId(Users userId) { this.userId = userId; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public Double getLatitude() { return latitude; }
	public void setLatitude(Double latitude) { this.latitude = latitude; }
	public Double getLongitude() { return longitude; }
	public void setLongitude(Double longitude) { this.longitude = longitude; }
	public Long getNextExpectedConnectionTime() { return nextExpectedConnectionTime; }
	/**
	 * Takes a primitive long, so passing a null Long unboxes and throws a NullPointerException.
	 */
	public void setNextExpectedConnectionTime(long nextExpectedConnectionTime) { this.nextExpectedConnectionTime = nextExpectedConnectionTime; }
	public Integer getCurrentlyConnected() { return currentlyConnected; }
	public String getTimeZone() { return timeZone; }
	public void setTimeZone(String timeZone) { this.timeZone = timeZone; }
	public String getCurrentStatus() { return currentStatus; }
	public void setCurrentStatus(String currentStatus) { this.currentStatus = currentStatus; }
	public void setHardwareConfigAt(BigInteger hardwareConfigAt) { this.hardwareConfigAt = hardwareConfigAt; }
	public void setUseLaunchDescriptionAsPrefix(Boolean useLaunchDescriptionAsPrefix) { this.useLaunchDescriptionAsPrefix = useLaunchDescriptionAsPrefix; }
	public Boolean getIsActive() { return isActive; }
	public void setIsActive(Boolean isActive) { this.isActive = isActive; }
	public void setAccessLevel(Short accessLevel) { this.accessLevel = accessLevel; }
	public void setGmtOffset(Integer gmtOffset) { this.gmtOffset = gmtOffset; }
	public void setDataFileName(String dataFileName) { this.dataFileName = dataFileName; }
	public void setActivateAt(Date activateAt) { this.activateAt = activateAt; }
	public Date getCreatedAt() { return createdAt; }
	public void setCreatedAt(Date createdAt) { this.createdAt = createdAt; }
	public Date getUpdatedAt() { return updatedAt; }
	public void setUpdatedAt(Date updatedAt) { this.updatedAt = updatedAt; }
	public Integer getCreatedBy() { return createdBy; }
	public void setCreatedBy(Integer createdBy) { this.createdBy = createdBy; }
	public Integer getUpdatedBy() { return updatedBy; }
	public void setUpdatedBy(Integer updatedBy) { this.updatedBy = updatedBy; }
	public void setIsSi(Boolean isSi) { this.isSi = isSi; }
	public List<Alarms> getAlarmsCollection() { return alarmsCollection; }
	public List<Configurations> getConfigurationsCollection() { return configurationsCollection; }
	public List<DeploymentIntervals> getDeploymentIntervalsCollection() { return deploymentIntervalsCollection; }
	public List<Events> getEventsCollection() { return eventsCollection; }
	public String getLaunchDescription() { return launchDescription; }

	/** The deployment shows its values in SI units. */
	public boolean isSI() { return isSi != null && isSi; }

	/** A deployment is launched once its device has left the "New device" state it is created in. */
	public boolean isLaunched() { return currentStatus != null && !currentStatus.equals("New device"); }

	/**
	 * Adds to the in-memory list only; the log's own deploymentId is what writes the key, so set
	 * that too.
	 */
	public void addAlarmLog(AlarmLogs alarmLog) { alarmLogsCollection.add(alarmLog); }

	/** Fills the launch description from the deployment's active "description" configuration. */
	public void doPostLoadActions()
	{
		// Depends on the configurations list being loaded when this runs.
		Configurations description = ConfigurationsUtilities.descriptionConfiguration(this);
		// A missing configuration leaves the description null. Otherwise the current value string
		// is copied, so a later setValue on that configuration is not seen until this runs again.
		launchDescription = description == null ? null : description.getValue();
	}

	/** The rows whose isActive flag is set. */
	public List<Alarms> getActiveAlarmsCollection() { return ActiveRows.of(alarmsCollection, Alarms::isActive); }

	/** The rows whose isActive flag is set. */
	public List<Configurations> getActiveConfigurationsCollection() { return ActiveRows.of(configurationsCollection, Configurations::isActive); }

	/** The rows whose isActive flag is set. */
	public List<DeploymentIntervals> getActiveDeploymentIntervalsCollection() { return ActiveRows.of(deploymentIntervalsCollection, DeploymentIntervals::isActive); }
}
