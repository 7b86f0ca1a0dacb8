package errors

/**
 * Thrown when runtime permissions the operation needs have not been granted.
 */
class PermissionException(message: String) : Exception(message)
