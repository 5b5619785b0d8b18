/*
 * Makes each activity use the saved language. attachBaseContext wraps the incoming context with
 * the locale from LanguageSelector and sets the result as the override configuration.
 * applyOverrideConfiguration then keeps the incoming night mode. onCreate wraps the activity and
 * its base context again before super.onCreate, then sets the title.
 */
package com.cyvavel.caloriecounter

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.cyvavel.caloriecounter.core.utils.language.LanguageSelector
import locale.LocaleContextWrapper

open class LocalizedActivity() : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        val language = LanguageSelector.loadLanguage(this)

        LocaleContextWrapper.wrap(this, language)
        // The base context is wrapped as well when it is a separate object from the activity.
        if (this != baseContext) {
            LocaleContextWrapper.wrap(this.baseContext, language)
        }

        super.onCreate(savedInstanceState)


        setTitle()
    }

    /**
     * Subclasses override this to show a different title; by default it is the app name.
     */
    open fun setTitle() {
        setTitle(R.string.app_name)
    }

    override fun attachBaseContext(c: Context) {
        val language = LanguageSelector.loadLanguage(c)
        val wrappedContext = LocaleContextWrapper.wrap(c, language)

        super.attachBaseContext(wrappedContext)

        applyOverrideConfiguration(wrappedContext.resources.configuration)
    }

    /**
     * The override is overwritten with the base context's configuration. Only the incoming uiMode
     * is kept, so night mode is preserved.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        overrideConfiguration?.let {
            val uiMode = it.uiMode
            it.setTo(this.baseContext.resources.configuration)
            it.uiMode = uiMode
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }
}
