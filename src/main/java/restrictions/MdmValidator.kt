package restrictions

/**
 * MDM validation passes when the device's MDM has pushed a managed configuration to the app.
 */
class MdmValidator(private val restrictionManager: RestrictionManager) {

    fun validate(onResult: (Boolean) -> Unit) {
        // An empty bundle counts as unmanaged, including when no restrictions service exists.
        onResult(!restrictionManager.restrictions.isEmpty)
    }
}
