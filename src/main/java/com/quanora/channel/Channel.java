package com.quanora.channel;

import com.quanora.aurora.entity.AlarmConditions;
import com.quanora.aurora.entity.Alarms;
import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.FlexsmartSensors;
import com.quanora.aurora.entity.MeasurementTypes;
import com.quanora.aurora.entity.OnsetEntityEnums;
import com.quanora.aurora.entity.ScaledSeries;
import com.quanora.aurora.entity.UnitOfMeasures;
import com.quanora.measurement.Measurement;
import com.quanora.measurement.MeasurementUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Holds most of the information needed for a sensor.
 */
public class Channel implements Cloneable{

	//Constants
    public static final int SCALE_ONLY        =1;
    public static final int CONVERT_ONLY      =2;
    public static final int SCALE_AND_CONVERT =3;

    //ID - a logger, sensor and single chan data DeviceSensors can have the same ID values.
    private int             m_iChanIdentifier;
	private int             m_iBitSize;
	private int             m_iChannelNumber;
	private int             m_iSequenceNumber;
	private int             m_iBitOffsetInChanData;
	private int             m_iRawBitOffset;
	private int             m_iRoundToCount;
	private int             m_iTempRawValue; // holds the value read out of the chandata dataLongArray when processing.
	private int             m_iExtTableIndex; //This is to map the external channel to the common table shared in device
	private boolean         m_bIsBattery;
	private boolean         m_bEnabled;
	private boolean         m_bSelected;
	private boolean         m_bChannelIsReal; // false for calculated channels.
	private boolean         m_bExternal;
	private boolean         m_bUseAsSingle; // flags whether the channel's data should be used as the single data set.
    private String          m_strLongDescription;
	private String          m_strShortDescription;
	private int[]           m_iRawValueArray;
	private double[]        m_dblDataArray;
	private double[]        m_dblSiValueArray;
	private double[]        m_dblUsValueArray;
    private double[]        m_dblUnroundedDataArray;
	private double          m_dblIndividualValue;
	private int             m_iArrayIndex;
	private int             m_iSampleCount;
	private double          m_dblChannelMin;
	private double          m_dblChannelMax;
	private double          m_dblAverage;
	private double          m_dblStdDev;
	protected Measurement   m_objMeasurement;
	protected int[]         m_iSecondaryChannels;
	private boolean         m_bUsedInCalculation;
	private Calendar        m_calFirstSampleTime;
	private ArrayList       m_objIntervals;
	private double[]        m_dblTimeArray;
	private boolean         m_bSensorInfoSupported;
    private String          m_strPartNumber;
    private String          m_strLocation;
    private String          m_strSensorPartNumber;
    private String          m_strWarmUp;

    /**
	 * Constructor for the Channel Class.
	 */
	public Channel(int iBitSize, int iChannel, int iChanType, boolean bEnabled) {
		m_iBitSize             = iBitSize;
		m_iTempRawValue        = 0;
		setChannelNumber(iChannel);
		m_iChanIdentifier      = iChanType;
		// -1 means no bit offset has been assigned yet.
		m_iBitOffsetInChanData = -1;
		m_iRawBitOffset        = 0;
		m_iRoundToCount        = 2;
		m_bEnabled             = bEnabled;
		m_bChannelIsReal       = true;
		m_bExternal            = false;
		// -1 means the channel is not mapped into the shared external table.
		m_iExtTableIndex       = -1;
		m_dblIndividualValue   = 0;
		m_dblChannelMin        = Double.MAX_VALUE;
		m_dblChannelMax        = Double.MIN_VALUE;
		m_dblAverage           = 0.0;
		// There are three secondary slots, and -1 marks a free slot.
		m_iSecondaryChannels   = new int[] {-1,-1,-1};
		m_bUsedInCalculation   = false;
		m_calFirstSampleTime   = Calendar.getInstance();
		setUseAsSingle(false);
		m_objIntervals = new ArrayList();
	}

	public Channel(){}

    /**
	 * True once scaling has been applied to the channel data.
	 */
	private boolean m_bIsScaled = false;

    /**
	 * True once unit conversion has been applied to the channel data.
	 */
	private boolean m_bIsConverted = false;

	public double          m_alarmHigh;
	public double          m_alarmLow;
	public boolean         m_bHighAlarmSet;
	public boolean         m_bLowAlarmSet;
	public  double dailyTotal = Double.NEGATIVE_INFINITY;

	public static final int CHAN_DISPLAY_ONLY = 0;
	public static final int CHAN_TYPE_TEMPERATURE = 1;
	public static final int CHAN_TYPE_RH = 2;
	public static final int CHAN_TYPE_LIGHT = 3;
	public static final int CHAN_TYPE_EXTERNAL = 4;
	public static final int CHAN_TYPE_BATTERY = 5;
	public static final int CHAN_TYPE_DEWPOINT = 6;
	public static final int CHAN_TYPE_PRESSURE = 7;
	public static final int CHAN_TYPE_DEPTH = 8;
	public static final int CHAN_TYPE_EVENT = 9;
	public static final int CHAN_TYPE_STATE = 10;
	public static final int CHAN_TYPE_RAW = 11;
	public static final int CHAN_TYPE_SCALED = 12;
	public static final int CHAN_TYPE_GPP = 13;
	public static final int CHAN_TYPE_GDD = 14;
	public static final int CHAN_TYPE_COUNTS = 15;
	public static final int CHAN_TYPE_WIND_SPEED = 16;
	public static final int CHAN_TYPE_RAIN = 17;
	public static final int CHAN_TYPE_SOIL_MOISTURE = 18;
	public static final int CHAN_TYPE_SOLAR_RADIATION = 19;
	public static final int CHAN_TYPE_WIND_DIRECTION = 20;
	public static final int CHAN_TYPE_LEAF_WETNESS = 21;
	public static final int CHAN_TYPE_PAR = 22;
	public static final int CHAN_TYPE_RAW_CURRENT = 23;
	public static final int CHAN_TYPE_RAW_VOLTAGE = 24;
	public static final int CHAN_TYPE_THERMOCOUPLE = 25;
	public static final int CHAN_TYPE_CURRENT = 26;
	public static final int CHAN_TYPE_CO2 = 27;
	public static final int CHAN_TYPE_POWER = 28;
	public static final int CHAN_TYPE_WATER_PRESSURE = 29;
	public static final int CHAN_TYPE_X_ACCELERATION = 30;
	public static final int CHAN_TYPE_Y_ACCELERATION = 31;
	public static final int CHAN_TYPE_Z_ACCELERATION = 32;
	public static final int CHAN_TYPE_X_TILT = 33;
	public static final int CHAN_TYPE_Y_TILT = 34;
	public static final int CHAN_TYPE_Z_TILT = 35;
	public static final int CHAN_TYPE_SUM_VECTOR = 36;
	public static final int CHAN_TYPE_CONDUCTIVITY = 37;
	public static final int CHAN_TYPE_CONDUCTANCE = 38;
	public static final int CHAN_TYPE_VOLATILE_COMPOUND = 39;
	public static final int CHAN_TYPE_VOLTAGE = 40;
	public static final int CHAN_TYPE_AIR_VELOCITY = 41;
	public static final int CHAN_TYPE_COMPRESSED_AIR_FLOW = 42;
	public static final int CHAN_TYPE_LIQUID_FLOW = 43;
	public static final int CHAN_TYPE_SALINITY = 44;
	public static final int CHAN_TYPE_RUNTIME = 45;
	public static final int CHAN_TYPE_STATE_FILTER = 46;
	public static final int CHAN_TYPE_EVENT_FILTER = 47;
	public static final int CHAN_TYPE_DO_CONC = 48;
	public static final int CHAN_TYPE_DO_SAT = 49;
	public static final int CHAN_TYPE_RMS_VOLTAGE = 50;
	public static final int CHAN_TYPE_RMS_CURRENT = 51;
	public static final int CHAN_TYPE_ACTIVE_POWER = 52;
	public static final int CHAN_TYPE_ACTIVE_ENERGY = 53;
	public static final int CHAN_TYPE_REACTIVE_POWER = 54;
	public static final int CHAN_TYPE_APPARENT_POWER = 55;
	public static final int CHAN_TYPE_POWER_FACTOR = 56;
	public static final int ALARM_MODE_CUMULATIVE = 0;
	public static final int ALARM_MODE_CONSECUTIVE = 1;

	public double getAlarmHigh(){
		return m_alarmHigh;
	}
	public void setAlarmHigh(double m_alarmHigh){
		this.m_alarmHigh = m_alarmHigh;
	}

	/**
	 * @param flip the boolean flag for whether the alarm high and low values should be swapped.
	 */
	public void adjustAlarmSettings(boolean flip){
		// All four values are captured before any setter runs, because the swap overwrites them in
		// pairs.
		double tmpHigh      = getAlarmHigh();
		double tmpLow       = getAlarmLow();
		boolean tmpHighSet  = isHighAlarmSet();
		boolean tmpLowSet   = isLowAlarmSet();

		if(flip){
            //swap
            setAlarmHigh(tmpLow);
            setAlarmLow(tmpHigh);
            setHighAlarmSet(tmpLowSet);
            setLowAlarmSet(tmpHighSet);
		}
	}

	public double getAlarmLow(){
		return m_alarmLow;
	}

	public void setAlarmLow(double m_alarmLow){
		this.m_alarmLow = m_alarmLow;
	}

	public boolean isHighAlarmSet(){
		return m_bHighAlarmSet;
	}

	public void setHighAlarmSet(boolean m_bHighAlarmSet){
		this.m_bHighAlarmSet = m_bHighAlarmSet;
	}

	public boolean isLowAlarmSet(){
		return m_bLowAlarmSet;
	}

	public void setLowAlarmSet(boolean m_bLowAlarmSet){
		this.m_bLowAlarmSet = m_bLowAlarmSet;
	}

	/**
	 * This get method can only be used if no scaling has been applied.
	 */
	public String getLongDescription() {
	    return getMeasurement().getLongProp();
	}

	public String getScaledLongDescription(DeviceSensors sensorConfig) {
        String result;
	    if((sensorConfig!=null)&&(sensorConfig.isScalingConfigured())){
            result = sensorConfig.getScalingConfig().getName();
	    }else{
            result = getMeasurement().getLongProp();
	    }
	    return result;
	}

	public String getShortDescription() {
        return getMeasurement().getProp();
	}

    /**
     * There should only be one current unit as it should be created by the Measurement
     *
     * @return String - current unit
     */
    public String getCurrentUnit(){
        String result = "";
        // Any failure to read the unit, including a missing measurement, yields an empty string.
        try{
        	result = getMeasurement().getCurrentUnit();
        }catch(Exception e){
            result = "";
        }
        return result;
    }

    /**
     * There's only one current unit option as it should be created by the Measurement
     *
     * @param sensorConfig DeviceSensors
     * @return String[] unit options containing only 1 string.
     */
    public String[] getUnitOptions(DeviceSensors sensorConfig){
        String[] result = new String[1];

	    if(( sensorConfig!=null )&&( sensorConfig.isScalingConfigured() )){
            result[0] = sensorConfig.getScalingConfig().getUnit();
	    }else{
            // Without scaling, the measurement's full option list is returned, not the
            // single-element array.
            result = getUnitOptions();
	    }
	    return result;
	}

    /**
     * @return the measurement's unit options, or a single empty string if they can't be read.
     */
    public String[] getUnitOptions(){
        String[] result = new String[1];

        try{
            result = getMeasurement().getUnitOptions();
        }catch(Exception ex){
        	// The one-slot array is filled only when reading the options fails.
        	result[0] = "";
        }
        return result;

    }

    /**
     * This get method can only be used if no scaling has been applied.
     */
    public int getUnitIndex(){
        try{
            return getMeasurement().getUnitIndex();
        }catch(Exception ex){
            return 0;
        }
    }

    public String getMeasurementClassname(){
    	return getMeasurement().getClass().getName();
    }

	/**
	 * Get the BitSize
	 */
	public int getBitSize() {
		return m_iBitSize;
	}

	/**
	 * Set the BitSize
	 */
	public void setBitSize(int iBitSize) {
		this.m_iBitSize = iBitSize;
	}

	/**
	 * Set the Channel max
	 */
	public void setChannelMax(double dblChannelMax) {
		this.m_dblChannelMax = dblChannelMax;
	}

	/**
	 * Set the Channel min
	 */
	public void setChannelMin(double dblChannelMin) {
		this.m_dblChannelMin = dblChannelMin;
	}

	/**
	 * Set the Channel's Long Description
	 */
	public void setLongDescription(String strLongDescription) {
		this.m_strLongDescription = strLongDescription;
	}

	/**
	 * Set the Channel's Short Description
	 */
	public void setShortDescription(String strShortDescription) {
		this.m_strShortDescription = strShortDescription;
	}

	/**
	 * Get the Enabled property of the Channel - enables/disables usage of it
	 */
	public boolean isEnabled() {
		return m_bEnabled;
	}

	/**
	 * Set the Enabled property of the Channel - enables/disables usage of it
	 */
	public void setEnabled(boolean bEnabled) {
		this.m_bEnabled = bEnabled;
	}

	/**
	 * Get the ValuePattern
	 */
	public String getValuePattern() {
		return getMeasurement().getDisplayFormat(getMeasurement().getUnitIndex());
	}
	
	/**
	 * Get the temp raw value
	 */
	public int getTempRawValue() {
		return m_iTempRawValue;
	}

	/**
	 * Set the temp raw value
	 */
	public void setTempRawValue(int tempRawValue) {
		this.m_iTempRawValue = tempRawValue;
	}

	/**
	 * Get the Chan Identifier.
	 */
	public int getChanIdentifier() {
		return m_iChanIdentifier;
	}

	/**
	 * Set the Chan Identifier.
	 */
	public void setChanIdentifier(int chanIdentifier) {
		this.m_iChanIdentifier = chanIdentifier;
	}

	/**
	 * Get the bit offset of the Channel's rawValue data within the Sensor's dataLongArray
	 */
	public int getBitOffsetInChanData() {
		return m_iBitOffsetInChanData;
	}

	/**
	 * Set the bit offset of the Channel's rawValue data within the Sensor's dataLongArray
	 */
	public void setBitOffsetInChanData(int bitOffsetInChanData) {
		this.m_iBitOffsetInChanData = bitOffsetInChanData;
	}

	/**
	 * Create a blank array to hold the data for the channel
	 */
	public void initializeDataArray(int iArraySize) {
		m_iRawValueArray = new int[iArraySize];
		m_dblDataArray = new double[iArraySize];
		m_dblSiValueArray = new double[iArraySize];
		m_dblUsValueArray = new double[iArraySize];
		m_dblUnroundedDataArray = new double[iArraySize];
		setDataArrayIndex(0);
		setDataSampleCount(0);
	}

	/**
	 * Add a raw value to the next available slot in the array for the channel.
	 */
	public void addSensorRawValue(int[] myData) throws Exception {

		try {
		    m_iRawValueArray[m_iArrayIndex] = myData[0];

		    /*
		     * The missing value is built from (bitsize) set bits, minus one.
		     *
		     * We assume this is a U, or unsigned, data structure.
		     */
		    long missingValue = 1;
		    // Builds a value with bitsize set bits. For a bit size of 12 the loop runs 11 times
		    // and reaches 4095, and subtracting one below makes the missing marker 4094. A bit
		    // size of 1 or less skips the loop and gives a marker of 0.
		    for(int i=0; i<(getBitSize()-1); i++){
		    	missingValue = ( missingValue<<1 ) + 1;
		    }
		    missingValue -= 1;
		    // The int raw value is widened to long for the comparison. A matching sample stores
		    // the -888.88 marker in all three value arrays and never reaches Xfer.
		    if (myData[0] == missingValue) {
		  	    // -888.88 is the missing-data marker. scale() passes it through unchanged so it
		  	    // survives scaling.
		  	    m_dblDataArray[m_iArrayIndex] = -888.88;
		  	    m_dblSiValueArray[m_iArrayIndex] = -888.88;
		  	    m_dblUsValueArray[m_iArrayIndex] = -888.88;
		    } else {
			    m_dblSiValueArray[m_iArrayIndex] = getMeasurement().Xfer(myData);
                m_dblDataArray[m_iArrayIndex] = m_dblSiValueArray[m_iArrayIndex];

                populateUsValue();
		    }
		    // The array index and the sample count advance together. Both are reset only by
		    // initializeDataArray or by their setters.
		    setDataArrayIndex(getDataArrayIndex()+1);
		    this.incrementSampleCount();
		} catch (Exception ex) {
		  	System.out.println("Exception caught in addSensorDataValue, index = " + m_iArrayIndex);
		  	throw new Exception(ex);
		}
	}

    private void populateUsValue(){
        // Unit index 1 is the converted unit. The US array is filled from the SI value at the same
        // index, so the SI slot must be written first.
        m_dblUsValueArray[m_iArrayIndex] = getMeasurement().convertTo(m_dblSiValueArray[m_iArrayIndex],1);
    }

	/**
	 * Add a value to the next available slot in the array for the channel.
	 */
	public void addSensorDataValue(double mySiData) throws Exception {
		try {
		    // Values added directly in SI units have no raw reading, so the raw slot is stored as
		    // 0.
		    m_iRawValueArray[m_iArrayIndex] = 0;

		    m_dblSiValueArray[m_iArrayIndex] = mySiData;
		    m_dblDataArray[m_iArrayIndex] = m_dblSiValueArray[m_iArrayIndex];

		    populateUsValue();


		    setDataArrayIndex(getDataArrayIndex()+1);
		    this.incrementSampleCount();
		} catch (Exception ex) {
		  	System.out.println("Exception caught in addSensorDataValue, index = " + m_iArrayIndex);
		  	throw new Exception(ex);
		}
	}

	/**
	 * Get the number of values in the array for the sensor's raw values.
	 */
	public int getSensorDataCount() {
		return m_iArrayIndex;
	}

	/**
	 * Get the raw sensor data array
	 */
	public int[] getRawSensorData() {
		return m_iRawValueArray;
	}

	/**
	 * Get the sensor data array
	 */
	public double[] getSensorData() {
	    return m_dblDataArray;
	}

	public double[] getSiValueData() {
	    return m_dblSiValueArray;
	}

    public double[] getUsValueData() {
        return m_dblUsValueArray;
    }

	/**
	 * DO NOT USE.
	 *
	 * FOR INTERNAL USE ONLY.
	 * THIS METHOD MAY CHANGE WITHOUT NOTICE.
	 */
	@Deprecated
	public double[] getUnroundedSensorData() {
	    return m_dblUnroundedDataArray;
	}

	/**
	 * Set the sensor data array
	 */
	public void setSensorData(double[] newDataArray)  {
		m_dblDataArray = newDataArray;
	}

	/**
	 * DO NOT USE.
	 *
	 * FOR INTERNAL USE ONLY.
	 * THIS METHOD MAY CHANGE WITHOUT NOTICE.
	 */
	@Deprecated
	public void setUnroundedSensorData(double[] newDataArray)  {
		m_dblUnroundedDataArray = newDataArray;
	}

	/**
	 * Return the time for a particular x-axis value
	 */
	public double getSensorTimeInMillis(int iIndex) {
	    if ((iIndex >= 0) && (iIndex < getSensorDataCount())) {
			if (m_dblTimeArray != null) {
				return m_dblTimeArray[iIndex];
			} else {
            	//always use the first sample time for this
				return getFirstSampleTime().getTimeInMillis() + (long)(iIndex * getLoggingInterval() * 1000);
			}
		} else {
       	 	return 0;
        }
	}
	/**
	 * Return the y value for a particular x-axis value
	 */
	public double getSensorDataValue(int iIndex) {
	    if ((iIndex >= 0) && (iIndex < getSensorDataCount())) {
			return m_dblDataArray[iIndex];
		} else {
       	 	return 0;
        }
	}

	/**
	 * Return the measurement object for the sensor
	 */
	public Measurement getMeasurement() {
		return m_objMeasurement;
	}

	/**
	 * Set the measurement object for the Sensor
	 */
	public void setMeasurement(Measurement objMeasurement) {
		 m_objMeasurement = objMeasurement;
	}

	/**
	 * Get the array list of indexes representing secondary channel sensors.
	 */
	public int[] getSecondaryChannels() {
		return m_iSecondaryChannels;
	}

	/**
	 * Add an additional Secondary Channel Index to the array of supported Secondary Channels
	 *
	 * @param iChan - the Channel Index of the new Secondary Sensor entry
	 */
	public void addSecondaryChannelIndex(int iChan) {
	    // Fills the first free slot. When all three slots are taken, the new index is silently
	    // dropped.
	    for (int iLoop=0; iLoop<m_iSecondaryChannels.length; iLoop++) {
	        if (m_iSecondaryChannels[iLoop] == -1) {
				m_iSecondaryChannels[iLoop] = iChan;
				break;
			}
		}
  	}

	/**
	 * Get the specific index from the secondary channel array.
	 *
	 * If no valid index is found at the specified position a -1 value is returned.
	 * Note that because this is UI related we ignore exceptions.
	 *
    */
	public int getSecondaryChannelIndex(int iIndex) {
		int result;
	    try{
        	// An index outside the three slots returns -1 instead of throwing.
        	result = m_iSecondaryChannels[iIndex];
		}catch(Exception e){
			result = -1;
		}
		return result;
	}

	/**
	 * Get the number of valid entries in the array of secondary channel sensors
	 */
	public int getSecondaryChannelCount() {
		int iCount = 0;
		for (int iLoop=0; iLoop<m_iSecondaryChannels.length; iLoop++) {
			if (m_iSecondaryChannels[iLoop] != -1) {
				iCount++;
			}
		}
		return iCount;
	}

	/**
	 * @return true if this channel is a real sensor instead of being calculated.
	 */
	public boolean isReal() {
		return m_bChannelIsReal;
	}

	/**
	 * channel is real or not
	 * @param isReal if true this channel is a real sensor instead of being calculated.
	 */
	public void setReal(boolean isReal) {
		this.m_bChannelIsReal = isReal;
	}

	public int getDataArrayIndex() {
		return m_iArrayIndex;
	}

	public void setDataArrayIndex(int arrayIndex) {
		this.m_iArrayIndex = arrayIndex;
	}

	/**
	 * The sample count is used for iteration so that dataingestion and graphing only includes actual data.
	 * @return number of samples for the sensor data.
	 */
	public int getSampleCount() {
		return m_iSampleCount;
	}

	/**
	 * Sets the sample count in one shot.
	 */
	public void setDataSampleCount(int sampleCount) {
		this.m_iSampleCount = sampleCount;
	}

	/**
	 * Don't decrement as it will lead to potential index issues.
	 */
	public void incrementSampleCount() {
		m_iSampleCount++;
	}

	public boolean isSelected() {
		return m_bSelected;
	}

	public void setSelected(boolean selected) {
		this.m_bSelected = selected;
	}

	public void setAverage(double average) {
		this.m_dblAverage = average;
	}
	public void setStdDev(double stdDev) {
		this.m_dblStdDev = stdDev;
	}

	public double getStdDev() {
		return m_dblStdDev;
	}

	/**
	 * @param bIsBattery true if the channel is a battery channel
	 */
	public void setBattery(boolean bIsBattery) {
		this.m_bIsBattery = bIsBattery;
	}

	public boolean getBattery() {
		return m_bIsBattery;
	}

	public boolean isUsedInCalculation(){
		return m_bUsedInCalculation;
	}

	public void setUsedInCalculation(boolean useInCalculation){
		m_bUsedInCalculation = useInCalculation;
	}

	public boolean hasSingleLoggerInterval(){
		// A channel with no intervals counts as having a single interval.
		return ( m_objIntervals.size() <= 1 );
	}

	public ArrayList getIntervals() {
		return m_objIntervals;
	}

	public void setIntervals(ArrayList intervals) {
		// The old list is emptied before it is replaced. Passing in the current list therefore
		// leaves it empty.
		clearIntervals();
		m_objIntervals = intervals;
	}

	public void clearIntervals(){
		if(getIntervals() != null) {
			getIntervals().clear();
		}
	}

	public double getLoggingInterval(){
		return getLogIntervalSeconds(0);
	}

	public void setLoggingInterval(double dblLogInterval) {
		// Adds the interval rather than replacing it. Only the first interval is read by
		// getLoggingInterval.
		addIntervalItem(dblLogInterval, -1);
	}

	public void addIntervalItem(double dblIntervalSeconds, int iSamplesToTake) {
		IntervalItem myItem = new IntervalItem(dblIntervalSeconds, iSamplesToTake);
	    myItem.setSampleIntervalSeconds(dblIntervalSeconds);
	    m_objIntervals.add(myItem);
	}

	public double getLogIntervalSeconds(int iIntervalIndex) {
		// Returns -1 for an out-of-range index. getLoggingInterval is therefore -1 when no
		// interval has been added.
		if ((iIntervalIndex >= 0) && (iIntervalIndex < m_objIntervals.size())) {
		   return ((IntervalItem)m_objIntervals.get(iIntervalIndex)).getLogIntervalSeconds();
	    } else {
			return -1;
		}
	}

	public Calendar getFirstSampleTime() {
		return m_calFirstSampleTime;
	}

	/**
	 * This method searches for the last timestamp for sensor data readings of the channel.
	 * @return Calendar representing the last time a sensor data reading occurred.
	 */
	public Calendar getLastSampleTime() {
		Calendar c =  Calendar.getInstance();

		/*
		 * The timearray's last element holds the last sensor reading's time.
		 * If there is no timearray, then the time increments from the first sample time by the sampleCount * the loggingInterval.
		 */
		if(getTimeArray() == null){
			// The last time is the first time plus (count - 1) logging intervals. For example, 10
			// samples at 30 s end 270000 ms after the first. The interval is truncated to whole
			// seconds before multiplying, and a count of zero yields a time one interval before
			// the first.
			long lst = getFirstSampleTime().getTimeInMillis() + ( (long)(this.getSampleCount() -1) ) * ( (long)getLoggingInterval() *1000l );
			c.setTimeInMillis(lst);
		}else{
			// With a time array, its final element is used whether or not it lies within the
			// sample count.
			c.setTimeInMillis((long) getTimeArray()[getTimeArray().length - 1]);
		}

		// Forces the Calendar to recompute its fields from the millisecond value.
		c.getTime();
		return c;
	}

    /**
     * The firstSampleTime is the first log start time.
     * Copies the time zone, time and milliseconds of the given calendar.
     */
	public void setFirstSampleTime(Calendar calFirstSampleTime) {

		// Copies into the existing Calendar instead of replacing it, so every holder of the
		// reference returned by getFirstSampleTime sees the new value.
		m_calFirstSampleTime.setTimeZone(calFirstSampleTime.getTimeZone());
		m_calFirstSampleTime.setTime(calFirstSampleTime.getTime());
		m_calFirstSampleTime.set(Calendar.MILLISECOND,calFirstSampleTime.get(Calendar.MILLISECOND));
		m_calFirstSampleTime.getTime(); //this is being done in order to get the time correct. The isDayLightSavings setting seems to get lost somewhere.

	}

	public boolean isUseAsSingle() {
		return m_bUseAsSingle;
	}

	public void setUseAsSingle(boolean bUseAsSingle) {
		this.m_bUseAsSingle = bUseAsSingle;
	}

	public double[] getTimeArray(){
		return m_dblTimeArray;
	}

	/**
	 * Set the actual time for a given entry in the data array in millis
	 */
	public void setTimeArray(double[] dblTimeArray) {
		m_dblTimeArray = dblTimeArray;
	}

	public  void setChannelNumber(int m_iChannelNumber){
		this.m_iChannelNumber = m_iChannelNumber;
	}

	public boolean isScaled(){
		return this.m_bIsScaled;
	}

	public void setScaled(boolean isScaled){
		this.m_bIsScaled = isScaled;
	}

	public boolean isConverted(){
		return this.m_bIsConverted;
	}

	public void setConverted(boolean isConverted){
		this.m_bIsConverted = isConverted;
	}

	public void setSensorInfoSupported(boolean supported){
		m_bSensorInfoSupported = supported;
	}

	public boolean isSensorInfoSupported(){
		return m_bSensorInfoSupported;
	}

	public void setSerialNumber(String serial){
		getMeasurement().setSerialNumber(serial);
	}

	public String getSerialNumber(){
		return getMeasurement().getSerialNumber();
	}

	public String getFullSerialNumber(){
		return MeasurementUtilities.formatFullSN(getSerialNumber(),getSubSensorNumber());
	}

	public void setSubSensorNumber(int sub){
		getMeasurement().setSubSensorNumber(sub);
	}

	public int getSubSensorNumber(){
		return getMeasurement().getSubSensorNumber();
	}

	public void setPartNumber(String part){
		m_strPartNumber = part;
	}

	public String getPartNumber(){
		return m_strPartNumber;
	}

	public void setLocation(String location){
		m_strLocation = location;
	}

	public String getLocation(){
		return m_strLocation;
	}

	public void setWarmUpTime(String warmUp){
		m_strWarmUp = warmUp;
	}

	public String getWarmUpTime(){
		return m_strWarmUp;
	}

	/**
	 * This is the sensor part number.
	 *
	 * @param str
	 */
	public void setSensorPartNumber(String str){
		m_strSensorPartNumber = str;
	}

	public String getSensorPartNumber(){
		return m_strSensorPartNumber;
	}

	public double getDailyTotal() {
		return dailyTotal;
	}
	public void setDailyTotal(double dailyTotal) {
		this.dailyTotal = dailyTotal;
	}

	/**
	 * This looks at the data values to determine the channel's flags for user config low and high values
	 */
	private void setUserConfigHighAndLow(){
		// With no samples, both limits are stored as 0. Values are narrowed to float when stored.
		double high = 0;
		double low = 0;
		boolean first = true;
		double tmp = 0;
		for(int i=0;i<getSampleCount();i++){
			tmp = getSensorData()[i];
			if(first) {
				low = tmp;
				high = tmp;
				first = false;
			}
			if (tmp > high) {
				high = tmp;
			}
			if (tmp < low) {
				low = tmp;
			}

		}
		getMeasurement().setUserConfigHigh((float) high);
		getMeasurement().setUserConfigLow((float)low);
	}

    public static double scale(double m, double x, double b){
        double result = x;
        // Values equal to the -888.88 missing marker are returned untouched, so gaps stay
        // recognisable after scaling.
        if (x != -888.88){
             result = (m * x) + b;
        }
        return result;
    }

	/**
	 * Allows a single value in a channel to have scaling and conversion applied. This is necessary so that
	 * plot markers can apply scaling and conversion.
	 * 
	 * @param value
	 * @param om
	 * @param isConversionNeeded
	 * @param isScalingNeeded
	 * @param sensorConfig
	 * @return
	 */
	public static double changeDataValue(double value, Measurement om, boolean isConversionNeeded, boolean isScalingNeeded, DeviceSensors sensorConfig) {
	    double result = value;
	    // sensorConfig must be non-null even when no change is requested, because its scaling
	    // config is read before any check.
	    ScaledSeries scalingConfig = sensorConfig.getScalingConfig();

	    if (  isConversionNeeded || isScalingNeeded ) {
	    	double sensorLowLimit = (float) om.getLowLimit();
	    	double sensorHighLimit = (float) om.getHighLimit();
	    	if (isConversionNeeded) {
				result = om.convertTo(value, 1);
	    		sensorLowLimit = om.convertTo(sensorLowLimit, 1);
	    		sensorHighLimit = om.convertTo(sensorHighLimit, 1);
			}
	        if (isScalingNeeded) {
	            result = scale(scalingConfig.getMultiplierAsDouble(), result, scalingConfig.getOffsetAsDouble());
	            
	            om.createValuePattAndRoundingVal(sensorConfig);
	        }
	    }

		// Rounding is always applied, even when neither conversion nor scaling was requested.
		double[] roundingValues = om.getRoundingValues();
		result =  Measurement.roundTo(result, roundingValues[om.getUnitIndex()]);       
	    	
	    return result;
	}

    public static int getBasePrecision(DeviceSensors sensorConfig){
        int basePrecision = 0;

        if(sensorConfig.getSensorId().isFlexsmart()){

        	//Without a Flexsmart config id, fall back to the last Flexsmart sensors record.
		if(sensorConfig.getSensorId().getFlexsmartConfig().getId() == null){
			// Takes the last entry of the collection. An empty collection throws.
			List<FlexsmartSensors> flexsmartSensors = new ArrayList<FlexsmartSensors>(sensorConfig.getSensorId().getFlexsmartSensorsCollection());
			FlexsmartSensors last = flexsmartSensors.get(flexsmartSensors.size() - 1);
			basePrecision = last.getBasePrecision();
		}else{
			basePrecision = sensorConfig.getSensorId().getFlexsmartConfig().getBasePrecision();
		}

        }else{
            MeasurementTypes mType = sensorConfig.getSensorId().getMeasurementTypeId();
            List<UnitOfMeasures> unitsOfMeasure = sensorConfig.getSensorId().getMeasurementTypeId().getActiveUnitOfMeasuresCollection();
            // The base precision comes from the first active unit of the measurement type. An
            // empty list throws.
            UnitOfMeasures uom = unitsOfMeasure.get(0);
            basePrecision = sensorConfig.getSensorId().getProductId().getBasePrecision(mType, uom);
	}

        return basePrecision;
    }

    public static int computeBasePrecisionForScaling(DeviceSensors sensorConfig, ScaledSeries scalingConfig){
        int sensorPrecision = getBasePrecision(sensorConfig);
        int scaledPrecision = 0;

        if(scalingConfig!=null){
	     // The decimal precision is subtracted from the sensor precision. For example, a base
	     // precision of 2 with a decimal precision of 3 gives -1. Without a scaling config only
	     // the base precision is returned.
	     scaledPrecision = scalingConfig.getDecimalPrecision()*(-1);
        }

        int result = sensorPrecision + scaledPrecision;

        return result;
    }

	/**
     * This changes the data for a channel with the scaling and/or conversion information if necessary
     *
     * @param isConversionNeeded - value indicating whether the data needs to be converted to US units.
     * @param isScalingNeeded - value indicating whether the scaling should be applied.
     * @param sensorConfig DeviceSensors the sensor configuration
     * @param logWriter the appropriate logger
     */
	public void changeData(boolean isConversionNeeded, boolean isScalingNeeded, DeviceSensors sensorConfig, Logger logWriter) {
		logWriter.debug("In changeData, isConversionNeeded = " + isConversionNeeded + ", isScalingNeeded = " + isScalingNeeded);
		// Checks the array length, not the sample count. A null data array throws here.
		if (getSensorData().length > 0) {
			double scaleThis;
			double[] changedSensorData = new double[getSensorData().length];
			ScaledSeries scalingConfig = sensorConfig.getScalingConfig();

			Measurement om = this.getMeasurement();
			// The rounding values must be rebuilt from the current sensor configuration before
			// they are read further down.
			om.createValuePattAndRoundingVal(sensorConfig);

			boolean flipAlarmModifier = false;

			// Only the first sampleCount entries are transformed. Any further slots in the new
			// array stay 0.
			for(int i=0;i<this.getSampleCount();i++){
				scaleThis = this.getSensorData()[i];
				changedSensorData[i] = this.getSensorData()[i];
				// Conversion takes the precomputed US value rather than converting again, and
				// scaling is then applied to the converted value. The order is convert first, then
				// scale.
				if(isConversionNeeded && (getMeasurement() != null)){
                    changedSensorData[i] = getUsValueData()[i];
                    scaleThis = changedSensorData[i];
				}
				if(isScalingNeeded) {
					changedSensorData[i] = scale(scalingConfig.getMultiplierAsDouble(), scaleThis, scalingConfig.getOffsetAsDouble());
				}
			}

	  	  	// Alarm limits go through the same steps in the same order as the data: first
	  	  	// converted, then scaled.
	  	  	if(isConversionNeeded && (getMeasurement() != null) ){
				//update all of the channel's basic info to reflect that change
				this.setConverted(true);
				this.getMeasurement().setUnitIndex(1);
				setAlarmLow( getMeasurement().convertTo(getAlarmLow(), 1) );
				setAlarmHigh( getMeasurement().convertTo(getAlarmHigh(), 1) );
	  	  	}

			if(isScalingNeeded) {
				this.setScaled(true);
				setAlarmLow( scale( scalingConfig.getMultiplierAsDouble(), getAlarmLow(), scalingConfig.getOffsetAsDouble() ) );
				setAlarmHigh( scale( scalingConfig.getMultiplierAsDouble(), getAlarmHigh(), scalingConfig.getOffsetAsDouble()) );
				// A negative multiplier reverses the ordering, so the scaled high limit ends up
				// below the scaled low limit. The swap restores high above low, and the set flags
				// are swapped with them.
				flipAlarmModifier = scalingConfig.getMultiplierAsDouble() < 0;
			}

			adjustAlarmSettings(flipAlarmModifier);

            /*
             * This prevent strange decimal precision issues for numbers converted from C to F or vice versa.
             */
            double[] roundingValues = om.getRoundingValues();
            // Rounding uses the unit index after a possible switch to index 1, so converted data
            // is rounded for the converted unit.
            for(int i=0;i<this.getSampleCount();i++){
                changedSensorData[i] = Measurement.roundTo(changedSensorData[i],roundingValues[om.getUnitIndex()]);
            }

            setSensorData(changedSensorData);
		} else {
			logWriter.warn("Attempting to change data in channel, but data array is empty. " + getSerialNumber());
		}
	}

	/**
	 * Sets the channel's alarm limits from the alarms matching its full serial number.
	 *
	 * A channel may have more than one alarm defined. They should all be in the list.
	 *
	 * @param alarmsList list of alarms associated to sensors in the DeviceSensors
	 * @param logWriter the appropriate logger
	 */
	public void initializeAlarmValues(ArrayList<Alarms> alarmsList, Logger logWriter){
		boolean lowSet  = false;
		boolean highSet = false;

		double low  = Double.NEGATIVE_INFINITY;
		double high = Double.POSITIVE_INFINITY;

        // The low and high limits accumulate across all matching alarms and keep the tightest
        // pair: the highest low and the lowest high. Only the set flags are reset for each alarm.
        for(Alarms alarm : alarmsList){
            highSet = false;
            lowSet = false;
            // Alarms numbered 0 are skipped. Only alarms whose sensor serial equals this channel's
            // full serial number apply.
            if(alarm.getAlarmNo().shortValue() != 0){

                String fullSN = MeasurementUtilities.formatFullSN(getSerialNumber(), getSubSensorNumber() );
                if( fullSN.equals( alarm.getSensorSerialNumber() ) ){
                    // Only the first active condition of each alarm is considered. An alarm with
                    // no active conditions throws here.
                    AlarmConditions condition = alarm.getActiveAlarmConditionsCollection().get(0);
                    OnsetEntityEnums.ConditionValueModifier modifier = condition.getConditionValueModifierId().getModifier();
                    if(modifier == OnsetEntityEnums.ConditionValueModifier.ABOVE){
                        logWriter.debug("Above alarm for sen S/N " + alarm.getSensorSerialNumber() + ", val = " + condition.getHighLimit());
                        highSet=true;
                        if(condition.getHighLimit() < high){
                            high = condition.getHighLimit();
                        }
                    }else if(modifier == OnsetEntityEnums.ConditionValueModifier.BELOW){
                        logWriter.debug("Above alarm for sen S/N " + alarm.getSensorSerialNumber() + ", val = " + condition.getHighLimit());
                        lowSet=true;
                        if(condition.getLowLimit() > low){
                            low = condition.getLowLimit();
                        }
                    }else if(modifier == OnsetEntityEnums.ConditionValueModifier.OUTSIDERANGE ){
                        lowSet  = true;
                        highSet = true;
                        if(condition.getLowLimit() > low){
                        	low = condition.getLowLimit();
                        }
                        if(condition.getHighLimit() < high){
                        	high = condition.getHighLimit();
                        }
                    }

                    if(lowSet){
                        setLowAlarmSet(true);
                        setAlarmLow(low);
                    }

                    if(highSet){
                        setHighAlarmSet(true);
                        setAlarmHigh(high);
                    }
                }

            }
        }
	}

	/**
	 * There is the potential to have a 'USER' conversion coefficient.
	 * For this to happen, there should be two conversion coefficients.That is, a scale and an offset.
	 *
	 * @return boolean value
	 */
	public boolean isConversionNeeded(){
            boolean result = false;
            // A user conversion is recognised only when exactly two coefficients exist, a scale
            // and an offset.
            if((getMeasurement() != null) && (getMeasurement().getConversionCoeffs() != null) && (getMeasurement().getConversionCoeffs().size() == 2) ){
              	result = true;
             }
            return result;
	}

	/**
	 * Bins the channel data into one-minute intervals.
	 *
	 * Wind direction channels use an algorithm which involves using sine/cosine and arctan.
	 *
	 * This method handles the binning process and will overwrite the sensor data.
	 *
	 * @param logWriter  The appropriate logger
	 */

        public void bin(Logger logWriter){

        	SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS");

			Calendar fst     = this.getFirstSampleTime();
			Calendar lst     = this.getLastSampleTime();
			long     timeInterval = 60000;
			long     nextEvenInterval;


		//Need to start with the next minute after the first sample time.
        Calendar firstEvenInterval = ( Calendar) fst.clone();
		firstEvenInterval.set(Calendar.MILLISECOND,0);
		firstEvenInterval.set(Calendar.SECOND,    0);
		// Moves to the start of the next whole minute. Setting MINUTE to 60 relies on the lenient
		// Calendar rolling into the next hour, and getTime() forces that recomputation. For
		// example, 10:15:42.500 becomes 10:16:00.000, and 10:59:10.000 becomes 11:00:00.000.
		firstEvenInterval.set(Calendar.MINUTE,    firstEvenInterval.get(Calendar.MINUTE) + 1 );
		firstEvenInterval.getTime();

		logWriter.debug("First Sample Time     : " + sdf.format(fst.getTime()));
		logWriter.debug("Last Sample Time     : " + sdf.format(lst.getTime()));
		logWriter.debug("First Minute after FST: " + sdf.format(firstEvenInterval.getTime()));

		nextEvenInterval = firstEvenInterval.getTimeInMillis();

		logWriter.debug("Next even interval: " + sdf.format(new Date(nextEvenInterval)));

		//The count of samples taken on the channel.
		int iChannelCount = this.getSampleCount();

        logWriter.debug("channel sample count is    : " + iChannelCount);

		ArrayList<Double> binnedData  = new ArrayList<Double>();
		ArrayList<Double> binnedTimes = new ArrayList<Double>();
		// Binning always starts from the SI values, so any earlier scaling or conversion is
		// discarded. This is why the scaled flag is cleared afterwards.
		double[] unBinnedData         = this.getSiValueData();

		double sum1        =  0;
		double sum2        =  0;
		int    count       =  0;
		int    newCount    =  0;
		double data        = -1;
		double logInt      = this.getLoggingInterval();
		double time1       = fst.getTimeInMillis();

		logWriter.debug("unBinnedData length is     : " + unBinnedData.length);
		logWriter.debug("time is : " + sdf.format(time1));

		/*
		* By updating the first sample time to the bin start time, then we ensure
		* that any interpolated binning samples will have timestamps.
		*/
		setFirstSampleTime(( Calendar) firstEvenInterval.clone());

        for(double aUnBinnedData : unBinnedData){
            data = aUnBinnedData;

			// A bin closes only when the running sample time is strictly past the boundary. A
			// sample stamped exactly on the boundary is therefore counted in the earlier bin. Each
			// bin is stamped with its boundary time.
			if(time1 > nextEvenInterval){

				double binValue;

				// Wind direction is detected from the text of the long description, not from the
				// channel type.
				if(this.getLongDescription().indexOf("Wind Direction")!= -1){

					binValue = calculateWindDirAvg(sum1, sum2, count);

				}else{

					binValue = calculateBinValue(this.getPartNumber(),sum1, count);

				}

                binnedData.add(binValue);
                binnedTimes.add((double)nextEvenInterval);
                newCount++;
                sum1          =  0;
                sum2          =  0;
                count         =  0;
                nextEvenInterval = nextEvenInterval + timeInterval;
				// Binning stops once the next boundary lies beyond the last sample time. Samples
				// after the last completed bin are dropped, and a series shorter than one minute
				// produces no bins.
				if(nextEvenInterval > lst.getTimeInMillis()){
					logWriter.debug("DONE BINNING...");
					logWriter.debug("Last sample time: " + sdf.format(new Date(lst.getTimeInMillis())));
					logWriter.debug("Next interval is after the end of the array, exiting.");
					break;
				}
            }
            // Angles are summed as sine and cosine components so that bins spanning north average
            // correctly.
            if(this.getLongDescription().indexOf("Wind Direction")!= -1){
                sum1 += Math.sin(Math.toRadians(data));
                sum2 += Math.cos(Math.toRadians(data));
            }else{
                sum1 +=data;
            }

            count++;
            // Sample times are reconstructed from the logging interval, not from the time array.
            // For example, a 30 s interval advances time1 by 30000 ms per sample.
            time1 += (logInt * 1000);
		}
        logWriter.debug("nextEvenInterval    : " + sdf.format(nextEvenInterval) + ", in millis: " + nextEvenInterval);
        logWriter.debug("time    : " + sdf.format(time1) + ", in millis: " + time1);

		double[] newSiData = new double[binnedData.size()];
		double[] newUsData = new double[binnedData.size()];
		// The raw values are replaced by zeros sized to the bin count, because binned values have
		// no raw reading.
		m_iRawValueArray = new int[binnedData.size()];

        for(int i=0;i<binnedData.size();i++){
        	newSiData[i] = binnedData.get(i);
        	newUsData[i] = getMeasurement().convertTo(newSiData[i], 1);
        }
        m_dblSiValueArray = newSiData;
        m_dblUsValueArray = newUsData;

        // The displayed array follows the converted flag, so a converted channel keeps showing US
        // units after binning.
        m_dblDataArray    = this.isConverted() ? newUsData : newSiData;
        this.setScaled(false);
        this.clearIntervals();
        // Binned data is at one sample per 60 seconds. The old interval list is cleared first, so
        // this becomes the only interval.
        this.setLoggingInterval(timeInterval / 1000);
        this.setDataArrayIndex(newCount);
        this.setDataSampleCount(newCount);

	}

	/**
	 * Determine the proper bin value for this logger part number.
	 * @param partNum
	 * @param sum
	 * @param count
	 * @return
	 */
	public static double calculateBinValue(String partNum, double sum, int count){

		double result = 0.0;

		// Part numbers containing "S-UC" or "S-RG" report the sum of the bin. Every other part
		// reports the mean. A count of zero in the mean branch yields NaN or an infinity rather
		// than an exception.
		if(partNum.indexOf("S-UC")!= -1){
			result = sum;
		}else if(partNum.indexOf("S-RG")!= -1){
			result = sum;
		}else{
			result = sum/count;
		}

		return result;
	}

	/**
	 * Calculate the wind direction average off of two vectors.
	 * @param x
	 * @param y
	 * @param count
	 * @return
	 */
	public static double calculateWindDirAvg(double x, double y, int count){

		// A count of zero makes both components NaN, and the returned angle is then NaN as well.
		double vx = x/count;
		double vy = y/count;

		// atan2 takes the summed sines first and the summed cosines second, so the angle is
		// measured from the cosine axis. That gives a compass-style bearing. For example, readings
		// of 350° and 10° give sines that cancel and positive cosines, so the result is 0° rather
		// than the 180° a plain arithmetic mean would give.
		double thetaInRad = Math.atan2(vx,vy);

		double thetaInDeg = Math.toDegrees(thetaInRad);

		// atan2 returns values from -180° to 180°. Adding 360 to negative results maps them into
		// 0° to 360°, so -90° becomes 270°.
		if(thetaInDeg < 0){
			thetaInDeg += 360;
		}

		return thetaInDeg;
	}


	/**
	 * Shallow copy.
	 */
    public Object clone(){
        try {
            // The copy shares the arrays, the Measurement, the interval list and the first-sample
            // Calendar with the original. Changing any of these in one object affects both.
            return super.clone(); // Return the Object clone of me.
        }
        catch (Exception ex){
            return null;
        }
    }

	public String  toString() {
		StringBuffer buf=new StringBuffer();
		buf.append("\nChannel: [ ");


		buf.append("  LongDescription:"       +  getLongDescription());
		buf.append(";  BitSize:"              +  getBitSize());
		buf.append(";  SampleCount:"              +  getSampleCount());
		buf.append(";  FirstSampleTime:"              +  getFirstSampleTime());
		buf.append("; \n Battery:"          +  getBattery());
		buf.append(";  ChanIdentifier:"        +  getChanIdentifier());
		buf.append(";  \nCurrentUnit:"          +  getCurrentUnit());
		buf.append(";  DataArrayIndex:"        +  getDataArrayIndex());
		buf.append(";  Intervals:"             +  getIntervals());
		buf.append(";  Location:"              +  getLocation());
		buf.append(";  \nLoggingInterval:"      +  getLoggingInterval());
		buf.append(";  MeasurementClassname:"  +  getMeasurementClassname());
		buf.append(";  Measurement:"     +  getMeasurement());
		buf.append(";  PartNumber:"            +  getPartNumber());
		buf.append(";  \nSecondaryChannelCount:"+  getSecondaryChannelCount());
		buf.append(";  SensorData:"            +  getSensorData());
		buf.append(";  SensorDataCount:"       +  getSensorDataCount());
		buf.append(";  SerialNumber:"          +  getSerialNumber());
		buf.append(";  SubSensorNumber():"     +  getSubSensorNumber());
		buf.append(";  TempRawValue:"          +  getTempRawValue());
		buf.append(";  TimeArray:"             +  getTimeArray());
		buf.append(";  UnitIndex:"             +  getUnitIndex());
		buf.append(";  UnitOptions:"           +  getUnitOptions());
		buf.append(";  \nValuePattern:"       +  getValuePattern());
		buf.append(";  WarmUpTime:"            +  getWarmUpTime());

		buf.append("  ]\n");
		return buf.toString();

	}

}
