package locale

import android.content.Context
import android.content.res.Configuration
import com.cyvavel.caloriecounter.core.utils.language.Language
import java.util.Locale

/** Applies the app language to a context. */
object LocaleContextWrapper {
    /**
     * Sets the language as the default locale and on the context's own resources (callers may
     * ignore the result), and returns a context whose configuration carries it.
     */
    @JvmStatic
    fun wrap(context: Context, language: Language): Context {
        val locale = Locale(language.code())
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
        return context.createConfigurationContext(configuration)
    }
}
