/*
 * Returns the view model stored under a key, or creates one through the factory and stores it. A
 * stored instance of the requested class is reused, and an OnRequeryFactory is told about the
 * reuse. Otherwise the new model gets extras copied from the provider's extras, with the key added
 * under ViewModelJobKey. A stored model of a different class is replaced by the new one. The
 * factory's create overloads are tried from newest to oldest.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.viewmodel.closeable.ViewModelJobKey
import kotlin.reflect.KClass

public class ViewModelProviderImpl(
    private val store: ViewModelStore,
    private val factory: ViewModelProvider.Factory,
    private val extras: CreationExtras
) {
    public fun <T : ViewModel> getViewModel(modelClass: KClass<T>, key: String): T {
        val viewModel = store.get(key)
        if (modelClass.isInstance(viewModel)) {
            (factory as? ViewModelProvider.OnRequeryFactory)?.onRequery(viewModel!!)

            @Suppress("UNCHECKED_CAST")
            return viewModel as T
        }

        val viewModelCreationExtras = MutableCreationExtras(extras)
        viewModelCreationExtras.map[ViewModelJobKey] = key

        // Falls back to the older create overloads when the factory does not implement the newer ones
        return try {
            factory.create(modelClass, viewModelCreationExtras)
        } catch (e: AbstractMethodError) {
            try {
                factory.create(modelClass.java, viewModelCreationExtras)
            } catch (e1: AbstractMethodError) {
                factory.create(modelClass.java)
            }
        }.also {
            store.put(key, it)
        }
    }
}
