package errors

/**
 * A runtime permission the collection services need is not granted.
 */
class PermissionException(message: String) : Exception(message)
