/*
 * Carries one sensor reading for the v2 API: the logger and sensor serial numbers, a timestamp,
 * and the value with its unit in SI form and optionally US form. Jackson maps the private fields
 * straight to snake_case keys such as logger_sn and si_value and ignores the accessors. No field
 * has a default, so anything a constructor or setter does not fill stays null.
 */
package com.quanora.webservices.api.v2;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.jsondoc.core.annotation.ApiObject;
import org.jsondoc.core.annotation.ApiObjectField;

@ApiObject
@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY, getterVisibility=JsonAutoDetect.Visibility.NONE, setterVisibility=JsonAutoDetect.Visibility.NONE)
public class Observation {

   @ApiObjectField(name = "logger_sn", description = "Logger serial number", required = true)
   @JsonProperty("logger_sn")
   private String deviceSerialNumber;

   @ApiObjectField(name = "sensor_sn", description = "Sensor serial number", required = true)
   @JsonProperty("sensor_sn")
   private String sensorSerialNumber;

  @ApiObjectField(name = "timestamp", description = "Observation timestamp", required = true)
  @JsonProperty("timestamp")
   private String timestamp;

  @ApiObjectField(name = "si_value", description = "Observation value in SI units", required = true)
  @JsonProperty("si_value")
   private Double siValue;

  @ApiObjectField(name = "si_unit", description = "Observation SI unit of measure", required = true)
  @JsonProperty("si_unit")
   private String siUnit;  // metric

  @ApiObjectField(name = "us_value", description = "Observation value in US units", required = false)
  @JsonProperty("us_value")
   private Double usValue;

  @ApiObjectField(name = "us_unit", description = "Observation US unit of measure", required = false)
  @JsonProperty("us_unit")
   private String usUnit;

    public Observation() {
    }

    /**
     * Fills only the two serial numbers and usValue; timestamp, siValue, siUnit and usUnit stay
     * null even though several are documented as required.
     */
    public Observation(String deviceSerialNumber, String sensorSerialNumber, Double usValue) {
        this.deviceSerialNumber = deviceSerialNumber;
        this.sensorSerialNumber = sensorSerialNumber;
        this.usValue = usValue;
    }

    /**
     * Fills the five fields documented as required and leaves the optional usValue and usUnit
     * null.
     */
    public Observation(String deviceSerialNumber, String sensorSerialNumber, String timestamp, Double siValue, String siUnit) {
        this.deviceSerialNumber = deviceSerialNumber;
        this.sensorSerialNumber = sensorSerialNumber;
        this.timestamp = timestamp;
        this.siValue = siValue;
        this.siUnit = siUnit;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public String getSensorSerialNumber() {
        return sensorSerialNumber;
    }

    public void setSensorSerialNumber(String sensorSerialNumber) {
        this.sensorSerialNumber = sensorSerialNumber;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public Double getSiValue() {
        return siValue;
    }

    public void setSiValue(Double siValue) {
        this.siValue = siValue;
    }

    public String getSiUnit() {
        return siUnit;
    }

    public void setSiUnit(String siUnit) {
        this.siUnit = siUnit;
    }

    public Double getUsValue() {
        return usValue;
    }

    public void setUsValue(Double usValue) {
        this.usValue = usValue;
    }

    public String getUsUnit() {
        return usUnit;
    }

    public void setUsUnit(String usUnit) {
        this.usUnit = usUnit;
    }
}
