/*
 * Maps the dim_logger_config table as a JPA entity that links a device, a user, a deployment
 * number and a label to the sensors of one launch. The sensor list is the inverse side of Sensor's
 * loggerConfig link, so persist, merge and remove on a config cascade to its sensors.
 */
package com.quanora.dw.entity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

/**
 * One launch of a device.
 */
@Entity
@Table(name = "dim_logger_config")
public class LoggerConfig
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer loggerConfigKey;
	private String label;
	@ManyToOne
	private Device device;
	@ManyToOne
	private User user;
	private Integer deploymentNumber;
	/**
	 * mappedBy makes Sensor's loggerConfig field the owner of the join; adding a sensor to this
	 * list without setting that field leaves its key column unlinked. Loaded lists come back
	 * sorted by sensorKey.
	 */
	@OneToMany(mappedBy = "loggerConfig", cascade = CascadeType.ALL) @OrderBy("sensorKey")
	private List<Sensor> sensors = new ArrayList<Sensor>();

	public Integer getLoggerConfigKey() { return loggerConfigKey; }
	public void setLoggerConfigKey(Integer loggerConfigKey) { this.loggerConfigKey = loggerConfigKey; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public Device getDevice() { return device; }
	public void setDevice(Device device) { this.device = device; }
	public User getUser() { return user; }
	public void setUser(User user) { this.user = user; }
	public Integer getDeploymentNumber() { return deploymentNumber; }
	public void setDeploymentNumber(Integer deploymentNumber) { this.deploymentNumber = deploymentNumber; }
	/**
	 * Returns the live list and there is no setter, so sensors are added or removed on this list
	 * directly.
	 */
	public List<Sensor> getSensors() { return sensors; }
}
