/*
 * Plugs into kotlinx.serialization as the KSerializer for LogDateTime. The framework reads
 * descriptor and calls serialize or deserialize whenever such a value is written or read.
 */
package serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import time.LogDateTime

class PayloadSerializer: KSerializer<LogDateTime> {
	override val descriptor: SerialDescriptor
		get() = TODO()

	override fun serialize(encoder: Encoder, value: LogDateTime) {
		TODO()
	}

	override fun deserialize(decoder: Decoder): LogDateTime {
		TODO()
	}
}
