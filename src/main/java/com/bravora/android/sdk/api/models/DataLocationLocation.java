/*
 * Coordinate pair nested in DataLocation, holding lat and lon as nullable boxed Doubles.
 */
package com.bravora.android.sdk.api.models;

public class DataLocationLocation {
  private Double lat;
  private Double lon;
}
