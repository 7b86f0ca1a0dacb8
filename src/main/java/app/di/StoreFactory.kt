/*
 * Creates a new RestrictionManager from the given Context on every call.
 */
package app.di

import android.content.Context
import restrictions.RestrictionManager

object StoreFactory {
    fun createClientStore(context: Context): RestrictionManager = RestrictionManager(context)
}
