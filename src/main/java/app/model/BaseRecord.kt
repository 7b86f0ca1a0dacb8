/*
 * Base class for the record types, holding mutable metadata, a creation-time string and a numeric
 * timestamp behind plain getters and setters.
 */
package app.model

import app.util2.DateFormatter

/**
 * created defaults to the current time string at construction; timestamp is not a constructor
 * parameter and always starts at 0.
 */
open class BaseRecord(metadata: String? = null, created: String = DateFormatter.getCurrentTimeString()) {
  private var timestamp: Long = 0
  private var metadata: String? = metadata
  private var created: String = created

  fun getCreated(): String {
    return created
  }

  fun getMetadata(): String? {
    return metadata
  }

  fun getTimestamp(): Long {
    return timestamp
  }

  fun setCreated(value: String) {
    created = value;
  }

  fun setMetadata(value: String?) {
    metadata = value;
  }

  fun setTimestamp(value: Long) {
    timestamp = value;
  }
}
