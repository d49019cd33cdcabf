/*
 * Maps one module fitted in a device slot, linking a Devices row to a Modules catalog entry and
 * owning its intervals, relays and sensors. Each child list is mapped by the child's
 * deviceModuleId field and loaded ordered by id, and cascade ALL passes persist, merge and remove
 * on to the children. The getActive methods pass each list and its child's isActive test to
 * ActiveRows.of, and they call it anew each time, so their results follow the current contents of
 * the loaded lists.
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
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class DeviceModules
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	@ManyToOne
	private Devices deviceId;
	@ManyToOne
	private Modules moduleId;
	private Integer uid;
	private int slotNumber;
	/**
	 * Stored as a Short and read through isActive(), where only 1 means active; unlike the child
	 * entities, this class has no boolean setter.
	 */
	private Short isActive;
	private String serialNumber;
	/**
	 * The four stat fields have getters but no setters, so Java code here never writes them; they
	 * hold whatever the stored row has and may be null.
	 */
	private Integer statAvg;
	private Integer statMin;
	private Integer statMax;
	private Integer statStdDev;
	@Temporal(TemporalType.TIMESTAMP)
	private Date creationDate;
	@Temporal(TemporalType.TIMESTAMP)
	private Date updateDate;
	/**
	 * The child's deviceModuleId field owns the foreign key, so adding a row to this list alone
	 * does not link it in the database; set the child's deviceModuleId as well.
	 */
	@OneToMany(mappedBy = "deviceModuleId", cascade = CascadeType.ALL) @OrderBy("id")
	private List<DeviceModuleIntervals> deviceModuleIntervalsCollection = new ArrayList<DeviceModuleIntervals>();
	@OneToMany(mappedBy = "deviceModuleId", cascade = CascadeType.ALL) @OrderBy("id")
	private List<DeviceRelays> deviceRelaysCollection = new ArrayList<DeviceRelays>();
	@OneToMany(mappedBy = "deviceModuleId", cascade = CascadeType.ALL) @OrderBy("id")
	private List<DeviceSensors> deviceSensorsCollection = new ArrayList<DeviceSensors>();

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public Devices getDeviceId() { return deviceId; }
	public void setDeviceId(Devices deviceId) { this.deviceId = deviceId; }
	public Modules getModuleId() { return moduleId; }
	public void setModuleId(Modules moduleId) { this.moduleId = moduleId; }
	public Integer getUid() { return uid; }
	public void setUid(Integer uid) { this.uid = uid; }
	public int getSlotNumber() { return slotNumber; }
	public void setSlotNumber(int slotNumber) { this.slotNumber = slotNumber; }
	public Short getIsActive() { return isActive; }
	public void setIsActive(Short isActive) { this.isActive = isActive; }
	public String getSerialNumber() { return serialNumber; }
	public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
	public Integer getStatAvg() { return statAvg; }
	public Integer getStatMin() { return statMin; }
	public Integer getStatMax() { return statMax; }
	public Integer getStatStdDev() { return statStdDev; }
	public void setCreationDate(Date creationDate) { this.creationDate = creationDate; }
	public void setUpdateDate(Date updateDate) { this.updateDate = updateDate; }
	public List<DeviceModuleIntervals> getDeviceModuleIntervalsCollection() { return deviceModuleIntervalsCollection; }
	public List<DeviceRelays> getDeviceRelaysCollection() { return deviceRelaysCollection; }
	public List<DeviceSensors> getDeviceSensorsCollection() { return deviceSensorsCollection; }
	public void setDeviceSensorsCollection(List<DeviceSensors> deviceSensorsCollection) { this.deviceSensorsCollection = deviceSensorsCollection; }

	/**
	 * Null or any value other than 1 reads as inactive.
	 */
	public boolean isActive() { return isActive != null && isActive == 1; }

	/** The rows whose isActive flag is set. */
	public List<DeviceModuleIntervals> getActiveDeviceModuleIntervalsCollection() { return ActiveRows.of(deviceModuleIntervalsCollection, DeviceModuleIntervals::isActive); }

	/** The rows whose isActive flag is set. */
	public List<DeviceRelays> getActiveDeviceRelaysCollection() { return ActiveRows.of(deviceRelaysCollection, DeviceRelays::isActive); }

	/** The rows whose isActive flag is set. */
	public List<DeviceSensors> getActiveDeviceSensorsCollection() { return ActiveRows.of(deviceSensorsCollection, DeviceSensors::isActive); }
}
