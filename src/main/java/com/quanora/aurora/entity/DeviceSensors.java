/*
 * Maps a sensor attached to a device, tying together a Devices row, a Sensors catalog entry and
 * the DeviceModules slot, and owning its scaled series. Besides the mapped fields it carries
 * transient working state that is never stored: unit conversion coefficients, display precision
 * multipliers and a list of ETL readings set from outside. The populate methods must run before
 * their results are read, and until then getConversionCoefficients returns null. The scaling
 * config is the last active entry of the id-ordered scaled series list.
 */
package com.quanora.aurora.entity;

import java.util.ArrayList;
import java.util.List;

import com.quanora.aurora.util.sensor.SensorUtilities;
import com.quanora.xfer.unitconversion.UnitConverterFactory;
import com.quanora.xfer.unitconversion.converter.UnitConverter;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Transient;

@Entity
public class DeviceSensors
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	@ManyToOne
	private Devices deviceId;
	@ManyToOne
	private Sensors sensorId;
	/**
	 * The module link is set separately from deviceId; both Devices and DeviceModules list this
	 * row through their own mapped collections.
	 */
	@ManyToOne
	private DeviceModules deviceModuleId;
	private Short isActive;
	private Short isLogging;
	private Integer channelNumber;
	private String sensorNotes;
	@OneToMany(mappedBy = "deviceSensorId", cascade = CascadeType.ALL) @OrderBy("id")
	private List<ScaledSeries> scaledSeriesCollection = new ArrayList<ScaledSeries>();
	/**
	 * A raw list of double[2] pairs holding {slope, offset}; only populateConversionCoefficients
	 * fills it.
	 */
	@Transient
	private ArrayList conversionCoefficients;
	@Transient
	private double[] precisionMultipliers;
	@Transient
	private List<ObservationsEtl> observationsEtl;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public Devices getDeviceId() { return deviceId; }
	public void setDeviceId(Devices deviceId) { this.deviceId = deviceId; }
	public Sensors getSensorId() { return sensorId; }
	public void setSensorId(Sensors sensorId) { this.sensorId = sensorId; }
	public DeviceModules getDeviceModuleId() { return deviceModuleId; }
	public void setDeviceModuleId(DeviceModules deviceModuleId) { this.deviceModuleId = deviceModuleId; }
	public Short getIsActive() { return isActive; }
	public void setIsActive(Short isActive) { this.isActive = isActive; }
	public Integer getChannelNumber() { return channelNumber; }
	public void setChannelNumber(Integer channelNumber) { this.channelNumber = channelNumber; }
	public String getSensorNotes() { return sensorNotes; }
	public void setSensorNotes(String sensorNotes) { this.sensorNotes = sensorNotes; }
	public List<ScaledSeries> getScaledSeriesCollection() { return scaledSeriesCollection; }
	public ArrayList getConversionCoefficients() { return conversionCoefficients; }
	public List<ObservationsEtl> getObservationsEtl() { return observationsEtl; }
	public void setObservationsEtl(List<ObservationsEtl> observationsEtl) { this.observationsEtl = observationsEtl; }

	public boolean isActive() { return isActive != null && isActive == 1; }
	public void setIsActive(boolean value) { this.isActive = (short) (value ? 1 : 0); }
	public boolean isLogging() { return isLogging != null && isLogging == 1; }

	/** The rows whose isActive flag is set. */
	public List<ScaledSeries> getActiveScaledSeriesCollection() { return ActiveRows.of(scaledSeriesCollection, ScaledSeries::isActive); }

	/** The latest active scaled series, or null when the sensor is not scaled. */
	public ScaledSeries getScalingConfig()
	{
		List<ScaledSeries> active = getActiveScaledSeriesCollection();
		// Takes the last entry, so within the id-ordered list the active series in the latest
		// position wins.
		return active.isEmpty() ? null : active.get(active.size() - 1);
	}

	public boolean isScalingConfigured() { return getScalingConfig() != null; }

	/**
	 * Fills the conversion coefficients, highest power first: index 0 SI to SI (identity), index 1
	 * SI to the default US unit (identity when the type has no US unit of its own).
	 */
	@SuppressWarnings("unchecked")
	public void populateConversionCoefficients()
	{
		// This identity pair is kept when the factory or the converter throws any
		// RuntimeException, including a NullPointerException from a null sensorId.
		double[] us = {1, 0};
		try
		{
			UnitConverter uc = UnitConverterFactory.createUnitConverter(sensorId.getMeasurementType());
			// The pair is read off two points: f(0) gives the offset and f(1) - f(0) the slope, so
			// a converter that maps 0 to 32 and 1 to 33.8 yields {1.8, 32}; the pair matches the
			// converter exactly where the converter is linear.
			double offset = uc.convertToDefaultUS(0);
			us = new double[] {uc.convertToDefaultUS(1) - offset, offset};
		}
		catch (RuntimeException e)
		{
			// no US unit of its own: the value stays as it is
		}
		conversionCoefficients = new ArrayList();
		conversionCoefficients.add(new double[] {1, 0});
		conversionCoefficients.add(us);
	}

	/** Fills the multipliers 10^precision of the SI (index 0) and US (index 1) display precision. */
	public void populatePrecisionMultipliers()
	{
		// findPrecision is asked for the "si" and "us" precision, and each result becomes a power
		// of ten; a precision of 2 gives 100.
		precisionMultipliers = new double[] {Math.pow(10, SensorUtilities.findPrecision("si", this)),
				Math.pow(10, SensorUtilities.findPrecision("us", this))};
	}
}
