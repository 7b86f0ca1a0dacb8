/*
 * Exception whose message names the missing field, e.g. "Missing field: host".
 */
package app.mdm.web

class MissingFieldException(fieldName: String) : Exception("Missing field: $fieldName")
