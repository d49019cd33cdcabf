/*
 * Holds one station's weather observation as JSON-ready strings, with wire names set by
 * @JsonProperty and documented through jsondoc's @ApiObjectField. Jackson reads and writes the
 * private fields directly, so the snake_case keys come from the annotations rather than from the
 * accessor names. Each measurement field starts as "NA", so a reading that was never set is
 * emitted as that string instead of null, while the station id and date-time have no default.
 */
package com.quanora.webservices.api.v2;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.jsondoc.core.annotation.ApiObject;
import org.jsondoc.core.annotation.ApiObjectField;

@ApiObject
@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY, getterVisibility=JsonAutoDetect.Visibility.NONE, setterVisibility=JsonAutoDetect.Visibility.NONE)
public class FawnObservation {

    @ApiObjectField(name = "station_id", description = "HOBOlink device serial number", required = true)
    @JsonProperty("station_id")
    private String stationId;

    /**
     * The string is stored as given; nothing here parses or checks it, so keeping the YYYY-MM-DD
     * HH:MM:SS form is up to whoever sets it.
     */
    @ApiObjectField(name = "date_time", description = "Observation data and time, in local standard time (LST) YYYY-MM-DD HH:MM:SS", required = true)
    @JsonProperty("date_time")
    private String dateTime;

    @ApiObjectField(name = "dry_bulb_air_temp", description = "Air temperature")
    @JsonProperty("dry_bulb_air_temp")
    private String dryBulbAirTemp = "NA";

    @ApiObjectField(name = "wet_bulb_air_temp", description = "Dew point")
    @JsonProperty("wet_bulb_air_temp")
    private String wetBulbAirTemp = "NA";

    @ApiObjectField(description = "Relative humidity")
    @JsonProperty("humidity")
    private String humidity = "NA";

    @ApiObjectField(name = "wind_speed", description = "Wind speed")
    @JsonProperty("wind_speed")
    private String windSpeed = "NA";

    @ApiObjectField(name = "wind_direction", description = "Wind direction (degrees)")
    @JsonProperty("wind_direction")
    private String windDirection = "NA";

    @ApiObjectField(description = "Rain fall in the past 15 minutes")
    @JsonProperty("rainfall")
    private String rainfall = "NA";

    /**
     * Jackson uses this no-argument constructor when reading JSON, so any measurement key absent
     * from the input keeps its "NA" default.
     */
    public FawnObservation() {
    }

    /**
     * Assigns all eight fields exactly as passed, so a null argument here replaces the "NA"
     * default with null.
     */
    public FawnObservation(String stationId, String dateTime, String dryBulbAirTemp, String wetBulbAirTemp, String humidity, String windSpeed, String windDirection, String rainfall) {
        this.stationId = stationId;
        this.dateTime = dateTime;
        this.dryBulbAirTemp = dryBulbAirTemp;
        this.wetBulbAirTemp = wetBulbAirTemp;
        this.humidity = humidity;
        this.windSpeed = windSpeed;
        this.windDirection = windDirection;
        this.rainfall = rainfall;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDryBulbAirTemp() {
        return dryBulbAirTemp;
    }

    public void setDryBulbAirTemp(String dryBulbAirTemp) {
        this.dryBulbAirTemp = dryBulbAirTemp;
    }

    public String getWetBulbAirTemp() {
        return wetBulbAirTemp;
    }

    public void setWetBulbAirTemp(String wetBulbAirTemp) {
        this.wetBulbAirTemp = wetBulbAirTemp;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public String getRainfall() {
        return rainfall;
    }

    public void setRainfall(String rainfall) {
        this.rainfall = rainfall;
    }

    @Override
    public String toString() {
        // Each field value is wrapped in single quotes; a null field prints as null inside them.
        return "FawnObservation{" +
                "stationId='" + stationId + '\'' +
                ", dateTime='" + dateTime + '\'' +
                ", dryBulbAirTemp='" + dryBulbAirTemp + '\'' +
                ", wetBulbAirTemp='" + wetBulbAirTemp + '\'' +
                ", humidity='" + humidity + '\'' +
                ", windSpeed='" + windSpeed + '\'' +
                ", windDirection='" + windDirection + '\'' +
                ", rainfall='" + rainfall + '\'' +
                '}';
    }
}
