/*
 * Pairing settings: an allow-any-server flag and a list of allowed servers.
 */
package security

data class PairingProtocol(val allowConnectionToAnyServer : Boolean, val allowedServersList : List<String>)
