/*
 * Ways a device list can be ordered: computer name, user name or OS type.
 */
package app.devices

enum class SortType {
    COMPUTER_NAME,
    USER_NAME,
    OS_TYPE
}
