/*
 * Helpers for SeriesInfo: one picks a sensor's series by unit and measurement type, the other
 * reads the notes of the link between a series' sensor and its deployment's device.
 */
package com.quanora.datadelivery.file;

import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.Sensors;
import com.quanora.datadelivery.SeriesInfo;
import com.quanora.datadelivery.SosMeasurementInfo;

import java.util.List;

public class SeriesHelper {

	/**
	 * A one-element list is returned without comparison; otherwise the first entry whose trimmed
	 * uom and measurement type both match wins, and no match, including an empty list, throws a
	 * RuntimeException.
	 */
	public static SeriesInfo findSeriesInfoForUomAndMeasurementType(String sensorKey, List<SeriesInfo> seriesInfoList, String uom, String measurementType) {
		
		if(seriesInfoList.size() == 1) {
			return seriesInfoList.get(0);
		}
		
		for(SeriesInfo si : seriesInfoList) {
			SosMeasurementInfo sosInfo = si.getSosMeasurementInfo();
			if(uom.trim().equals(sosInfo.getUom().trim()) && measurementType.trim().equals(sosInfo.getMeasurementType().trim())) {
				return si;
			}
		}
		
		throw new RuntimeException("Could not find a matching series for sensor: " + sensorKey + " uom: " + uom + " measurementType: " + measurementType);
	}
	
	public static String getCurrentSensorLabel(SeriesInfo seriesInfo) {
		// The first active link for the sensor's serial wins; otherwise the inactive link with the
		// highest id does, and the result is null when there are no links or none match.
		DeviceSensors maxDeviceSensor = null;
		
		Deployments deployment = seriesInfo.getDataQueryDeploymentSensor().getDataQueryDeploymentId().getDeployment();
		Sensors sensor = seriesInfo.getSensor();
		
		List<DeviceSensors> dsList = deployment.getDeviceId().getDeviceSensorsCollection();
		
		if(dsList == null) {
			return null;
		}
		
		for(DeviceSensors ds : dsList) {
			if(ds.getSensorId().getSerialNumber().equals(sensor.getSerialNumber())) {
				if(ds.isActive()) {
					return ds.getSensorNotes();
				}
				else {
					if(maxDeviceSensor == null || ds.getId().intValue() > maxDeviceSensor.getId().intValue()) {
						maxDeviceSensor = ds;
					}
				}
			}
		}
		
		if(maxDeviceSensor == null) {
			return null;
		}
		
		return maxDeviceSensor.getSensorNotes();
	}
}
