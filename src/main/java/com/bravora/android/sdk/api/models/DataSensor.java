/*
 * Sensor record that pairs a type string with its array of Float values, on top of the base
 * metadata and raw strings.
 */
package com.bravora.android.sdk.api.models;

public class DataSensor extends BaseSolrato {
  private Float[] values;
  private String type;

  public DataSensor(String metadata, String raw, Float[] values, String type) {
    super(metadata, raw);
    this.values = values;
    this.type = type;
  }
}
