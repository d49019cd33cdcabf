/*
 * Maps one device unit: its serial number, product, current and next communication plans, contract
 * and usage counters, status flags and firmware details. It owns three child lists (notifications,
 * modules and sensors), each mapped by the child's deviceId field, loaded ordered by id and
 * cascaded on every operation, so persisting or removing a device carries its children with it.
 * Unlike the module and sensor entities, this class stores its active flag as a Boolean. The
 * getActive methods filter the module and sensor lists through ActiveRows.of, using the children's
 * own Short-based isActive tests.
 */
package com.quanora.aurora.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class Devices
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	private String serialNumber;
	@ManyToOne
	private Products productId;
	/**
	 * The two links point at the same CommPlans table and need distinct columns; the explicit
	 * names commPlanId and nextCommPlanId keep them apart.
	 */
	@ManyToOne @JoinColumn(name = "commPlanId")
	private CommPlans commPlanId;
	/**
	 * The next plan has a setter but no getter, so Java code here can stage it but not read it
	 * back.
	 */
	@ManyToOne @JoinColumn(name = "nextCommPlanId")
	private CommPlans nextCommPlanId;
	/**
	 * The contract and byte counters are Long fields, but their setters take a primitive long, so
	 * Java code here cannot set them to null; a loaded row can still leave them null, and unboxing
	 * such a getter result throws NullPointerException.
	 */
	private Long startOfContract;
	private Long endOfContract;
	private Integer renewalPaid;
	private Long bytesTransferred;
	/**
	 * This is a nullable Boolean, so getUserWantsToUpgrade may return null; do not unbox it
	 * without a check.
	 */
	private Boolean userWantsToUpgrade;
	/**
	 * Several of the integer and flag fields below have setters but no getters here, so they can
	 * be written to the row but not read back through this class.
	 */
	private Integer alarmReportId;
	private Integer extractLogs;
	private Integer monthStart;
	private Integer wrapCount;
	private Integer createdBy;
	private Integer forceBypassReadout;
	private Integer rewriteHeader;
	/**
	 * This is a Boolean, not the Short 0/1 flag the child entities use, so getIsActive returns
	 * null for an unset value rather than false.
	 */
	private Boolean isActive;
	private Boolean needsRelaunch;
	private Boolean sensorsHaveChanged;
	private Boolean needsHostIpChange;
	private Boolean readoutOnPowerReset;
	private Boolean currentRelayState;
	private Short currentMemory;
	private Integer memory;
	private String versionNumber;
	@Temporal(TemporalType.TIMESTAMP)
	private Date createdAt;
	private String firmwareVersion;
	/**
	 * The child's deviceId field owns the foreign key, so a row added only to this list is not
	 * linked; set the child's deviceId as well.
	 */
	@OneToMany(mappedBy = "deviceId", cascade = CascadeType.ALL) @OrderBy("id")
	private List<CommPlanNotifications> commPlanNotificationsCollection = new ArrayList<CommPlanNotifications>();
	@OneToMany(mappedBy = "deviceId", cascade = CascadeType.ALL) @OrderBy("id")
	private List<DeviceModules> deviceModulesCollection = new ArrayList<DeviceModules>();
	@OneToMany(mappedBy = "deviceId", cascade = CascadeType.ALL) @OrderBy("id")
	private List<DeviceSensors> deviceSensorsCollection = new ArrayList<DeviceSensors>();

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getSerialNumber() { return serialNumber; }
	public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
	public Products getProductId() { return productId; }
	public void setProductId(Products productId) { this.productId = productId; }
	public CommPlans getCommPlanId() { return commPlanId; }
	public void setCommPlanId(CommPlans commPlanId) { this.commPlanId = commPlanId; }
	public void setNextCommPlanId(CommPlans nextCommPlanId) { this.nextCommPlanId = nextCommPlanId; }
	public void setStartOfContract(long startOfContract) { this.startOfContract = startOfContract; }
	public Long getEndOfContract() { return endOfContract; }
	public void setEndOfContract(long endOfContract) { this.endOfContract = endOfContract; }
	public Integer getRenewalPaid() { return renewalPaid; }
	public void setRenewalPaid(Integer renewalPaid) { this.renewalPaid = renewalPaid; }
	public Long getBytesTransferred() { return bytesTransferred; }
	public void setBytesTransferred(long bytesTransferred) { this.bytesTransferred = bytesTransferred; }
	public Boolean getUserWantsToUpgrade() { return userWantsToUpgrade; }
	public void setUserWantsToUpgrade(Boolean userWantsToUpgrade) { this.userWantsToUpgrade = userWantsToUpgrade; }
	public void setAlarmReportId(Integer alarmReportId) { this.alarmReportId = alarmReportId; }
	public void setExtractLogs(Integer extractLogs) { this.extractLogs = extractLogs; }
	public void setMonthStart(Integer monthStart) { this.monthStart = monthStart; }
	public void setWrapCount(Integer wrapCount) { this.wrapCount = wrapCount; }
	public Integer getCreatedBy() { return createdBy; }
	public void setCreatedBy(Integer createdBy) { this.createdBy = createdBy; }
	public void setForceBypassReadout(Integer forceBypassReadout) { this.forceBypassReadout = forceBypassReadout; }
	public void setRewriteHeader(Integer rewriteHeader) { this.rewriteHeader = rewriteHeader; }
	public Boolean getIsActive() { return isActive; }
	public void setIsActive(Boolean isActive) { this.isActive = isActive; }
	public void setNeedsRelaunch(Boolean needsRelaunch) { this.needsRelaunch = needsRelaunch; }
	public void setSensorsHaveChanged(Boolean sensorsHaveChanged) { this.sensorsHaveChanged = sensorsHaveChanged; }
	public void setNeedsHostIpChange(Boolean needsHostIpChange) { this.needsHostIpChange = needsHostIpChange; }
	public void setReadoutOnPowerReset(Boolean readoutOnPowerReset) { this.readoutOnPowerReset = readoutOnPowerReset; }
	public void setCurrentRelayState(Boolean currentRelayState) { this.currentRelayState = currentRelayState; }
	public void setCurrentMemory(Short currentMemory) { this.currentMemory = currentMemory; }
	public Integer getMemory() { return memory; }
	public void setMemory(Integer memory) { this.memory = memory; }
	public String getVersionNumber() { return versionNumber; }
	public void setVersionNumber(String versionNumber) { this.versionNumber = versionNumber; }
	public Date getCreatedAt() { return createdAt; }
	public void setCreatedAt(Date createdAt) { this.createdAt = createdAt; }
	public String getFirmwareVersion() { return firmwareVersion; }
	public void setFirmwareVersion(String firmwareVersion) { this.firmwareVersion = firmwareVersion; }
	public List<CommPlanNotifications> getCommPlanNotificationsCollection() { return commPlanNotificationsCollection; }
	public List<DeviceModules> getDeviceModulesCollection() { return deviceModulesCollection; }
	public List<DeviceSensors> getDeviceSensorsCollection() { return deviceSensorsCollection; }
	/**
	 * The setter swaps in the whole list and does not change the deviceId fields of any child.
	 */
	public void setDeviceSensorsCollection(List<DeviceSensors> deviceSensorsCollection) { this.deviceSensorsCollection = deviceSensorsCollection; }

	/** The rows whose isActive flag is set. */
	public List<DeviceModules> getActiveDeviceModulesCollection() { return ActiveRows.of(deviceModulesCollection, DeviceModules::isActive); }

	/** The rows whose isActive flag is set. */
	public List<DeviceSensors> getActiveDeviceSensorsCollection() { return ActiveRows.of(deviceSensorsCollection, DeviceSensors::isActive); }
}
