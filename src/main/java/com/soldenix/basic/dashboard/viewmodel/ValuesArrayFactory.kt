package com.soldenix.basic.dashboard.viewmodel

import kotlinx.coroutines.flow.Flow

/**
     * Factory responsible for providing an [Array]<[Any]?> sized to the number of flows,
     * holding the values that will be passed to the `combine` block.
     */
    internal class ValuesArrayFactory(
        private val flows: Array<Flow<*>>
    ) : () -> Array<Any?> {
        /**
         * All slots start as null, one per flow, and the combine block reads them by index, so the
         * array length must match the flow count.
         */
        override fun invoke(): Array<Any?> = arrayOfNulls(flows.size)
    }
