package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

/**
 * Collects [ViewModelInitializer]s and builds a [ViewModelFactory] from them.
 */
class ViewModelFactoryBuilder {

    private val initializers = mutableListOf<ViewModelInitializer<*>>()

    /**
     * Sets the initializer that will be used to create the view model.
     *
     * @param clazz used as a lookup key for the initializer and must match to the type of what the
     * initializer returns
     * @param initializer callback which is invoked just in time when the view model is constructed
     */
    fun <T : ViewModel> addInitializer(
        clazz: KClass<T>,
        initializer: (CreationExtras) -> T
    ) {
        val vminit = ViewModelInitializer(clazz.java, initializer)
        // Duplicates for one class are kept, and the factory lets the later one win.
        this.initializers += vminit
    }

    fun build(): ViewModelProvider.Factory {
        // toTypedArray copies the list, so initializers added after build do not reach a factory
        // already built.
        return ViewModelFactory(*initializers.toTypedArray())
    }

}
