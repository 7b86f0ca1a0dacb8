/*
 * Defines a record of one ssdi string whose time becomes its BaseSolrato timestamp.
 */
package us.bravora.domain.wifi

import us.bravora.domain.BaseSolrato

class DataWifi(val ssdi:String, @Transient val time:String) : BaseSolrato(timestamp = time)
