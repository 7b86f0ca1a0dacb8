/*
 * Two FIDO protocol versions, each carrying an integer version code.
 */
package fido.protocol

enum class FidoVersion(val version: Int) {
    FidoVersionFidoUAF10(0xa),
    FidoVersionFido20(0x14)
}
