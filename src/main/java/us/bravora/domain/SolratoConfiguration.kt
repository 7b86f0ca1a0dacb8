/*
 * Configuration built from an email, uid and secret, plus optional metadata set through Builder.
 * The companion build makes a Builder from the three required values, runs the caller's block,
 * then builds.
 */
package us.bravora.domain

import us.bravora.domain.metadata.SolratoMetadata

class SolratoConfiguration(
    val email: String,
    val uid: String,
    val secret: String,
    val metadata: SolratoMetadata?
) {

    private constructor(builder: Builder) : this(builder.email, builder.uid, builder.secret, builder.metadata)

    class Builder(val email: String, val uid: String, val secret: String) {

        fun build() = SolratoConfiguration(this)

        var metadata: SolratoMetadata? = null
            // Only metadata() can set this field, and it returns the builder for chaining.
            private set

        fun metadata(metadata: SolratoMetadata?) = apply { this.metadata = metadata }
    }

    companion object {
        fun build(email: String, uid: String, secret: String, block: Builder.() -> Unit): SolratoConfiguration {
            val builder = Builder(email, uid, secret)
            return builder.apply(block).build()
        }
    }
}
