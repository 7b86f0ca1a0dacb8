package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.ViewModelProvider

/**
 * Factory that creates view models through the given [ViewModelInitializer]s.
 */
class ViewModelFactory(
    vararg initializers: ViewModelInitializer<*>
) : ViewModelProvider.Factory {

    private val initializers = initializers

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var creator: T? = null
        // Every matching initializer is invoked; the last one wins.
        for (initializer in initializers) {
            if (initializer.clazz == modelClass) {
                @Suppress("UNCHECKED_CAST")
                creator = initializer.initializer.invoke(extras) as? T
            }
        }

        // Null here means no initializer's clazz equals modelClass exactly. A subclass or
        // supertype of a registered class never matches.
        if (creator == null) {
            throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
        }

        return creator
    }

}
