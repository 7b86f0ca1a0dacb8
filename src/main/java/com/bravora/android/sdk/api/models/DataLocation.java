/*
 * Location record that adds a nested coordinate object and an accuracy to the base metadata and
 * raw strings.
 */
package com.bravora.android.sdk.api.models;

public class DataLocation extends BaseSolrato {
  private Double accuracy;
  private DataLocationLocation location;

  /**
   * accuracy is not set by this constructor and stays null.
   */
  public DataLocation(String metadata, String raw, DataLocationLocation location) {
    super(metadata, raw);
    this.location = location;
  }
}
