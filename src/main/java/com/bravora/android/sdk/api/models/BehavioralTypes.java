/*
 * Groups the sensor, location and wifi record lists, which Gson writes under the type_sensor,
 * type_location and type_wifi keys.
 */
package com.bravora.android.sdk.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BehavioralTypes {
  @SerializedName("type_sensor")
  private List<DataSensor> sensor;

  @SerializedName("type_location")
  private List<DataLocation> locationRaw;

  @SerializedName("type_wifi")
  private List<DataWifi> wifi;

  /**
   * Stores the three lists as passed, so a null list stays null.
   */
  public BehavioralTypes(
      List<DataSensor> sensor, List<DataLocation> locationRaw, List<DataWifi> wifi) {
    this.sensor = sensor;
    this.locationRaw = locationRaw;
    this.wifi = wifi;
  }
}
