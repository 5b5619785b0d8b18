// Library internals (a Dagger-style provider: its get() builds a RatioSource from three value
// providers) that R8 merged into MacroRatioFactory; nothing in the app calls them and their types do
// not exist here, so this file stays out of the build.
package app.macros

import android.content.Context
import app.providers.Provider2
import app.signin.CallbackHandler

object MacroRatioFactoryLibraryParts {
    // Holds providers for the values passed to RatioSource in get().
    constructor(contextProvider: CallbackHandler) {
        storage = contextProvider
        calculator = StringValueFactory.InstanceHolder.INSTANCE
        preferences = IntValueFactory.InstanceHolder.INSTANCE
    }

    override fun get(): Any {
        // Each field must supply the matching type, Context, String or Int, or the cast throws.
        val context = (storage as Provider2<*>).get() as Context
        val text = (calculator as Provider2<*>).get() as String
        val number = (preferences as Provider2<*>).get() as Int
        return RatioSource(
            context,
            text,
            number
        )
    }
}
