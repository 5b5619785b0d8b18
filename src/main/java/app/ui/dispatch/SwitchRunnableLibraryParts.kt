// Library internals (Facebook, Health SDK, Material, Firebase, AppCompat locale, search popup and
// barcode task branches) that R8 merged into SwitchRunnable; nothing in the app posts these kinds
// and their types are not public, so this file stays out of the build.
package app.ui.dispatch

import app.functions.ZeroArgFunction
import app.healthsdk.HealthSdkHelper
import app.healthservice.HealthDataService
import app.locale.AppCompatLocaleManager
import app.localelist.AppLocales
import app.localelist.LocaleListWrapper
import app.localestorage.LocaleStorage
import app.search.SearchViewHolder
import com.cyvavel.caloriecounter.ui.barcode.create.NewBarcodeFoodNutritionFragment

/**
 * Runs one deferred action, chosen by kind, against a single target object.
 */
object SwitchRunnableLibraryParts {
    /**
     * Kind 11 and any number outside 0..15 match no branch and do nothing; every other kind first
     * casts target to its own type.
     */
    fun run(target: Any?, kind: Int) {
        when (kind) {
            0 -> com.facebook.appevents.suggestedevents.ViewObserver.a(target as com.facebook.appevents.suggestedevents.ViewObserver)
            1 -> {
                val service = target as HealthDataService
                try {
                    // A RemoteException from the health service is logged with its message and
                    // swallowed, so this kind does not fail for that reason.
                    service.getIsInForeground(HealthSdkHelper.foregroundCallback())
                } catch (e: android.os.RemoteException) {
                    android.util.Log.e("c", "HealthDataSdkService#getIsInForeground failed: ${e.message}")
                }
            }
            2 -> (target as com.google.android.material.carousel.CarouselLayoutManager).W0()
            3 -> {
                val ref = target as kotlin.jvm.internal.Ref.ObjectRef<*>
                // The function is read from the ref when this branch runs, not when the ref was
                // filled, and a null element is skipped.
                val fn = ref.element as ZeroArgFunction?
                fn?.invoke()
            }
            4 -> {
                val fm = target as androidx.fragment.app.FragmentManager
                // Only null-checks each registered listener
                for (l in fm.n) {
                    l.javaClass
                }
            }
            5 -> {
                com.facebook.appevents.AnalyticsUserIDStore.b(target as String)
            }
            6 -> {
                com.facebook.appevents.UserDataStore.b(target as android.os.Bundle)
            }
            7 -> com.facebook.appevents.codeless.CodelessMatcher.a(target as com.facebook.appevents.codeless.CodelessMatcher)
            8 -> (target as com.google.android.material.timepicker.c_2).h()
            9 -> (target as com.google.firebase.installations.FirebaseInstallations).c()
            10 -> NewBarcodeFoodNutritionFragment.runDeferredAction(target as NewBarcodeFoodNutritionFragment)
            12 -> {
                val sdkInt = android.os.Build.VERSION.SDK_INT
                // The locale migration runs only on API 33 and later, and only while the
                // AppLocalesMetadataHolderService component is not in the enabled state (1), so
                // after it is switched on, later runs skip it.
                if (sdkInt >= 33) {
                    val context = target as android.content.Context
                    val cn = android.content.ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService")
                    val enabled = context.packageManager.getComponentEnabledSetting(cn)
                    if (enabled != 1) {
                        val requestedLocales: AppLocales
                        if (sdkInt >= 33) {
                            // Locale service of the first live delegate that still has a context
                            var localeManager: Any? = null
                            // Cleared weak references and delegates without a context are passed
                            // over. The first delegate with a context supplies the locale service,
                            // and if none does, the requested locales count as empty.
                            for (ref in AppCompatLocaleManager.activeDelegates) {
                                val delegate = ref.get() ?: continue
                                val delegateContext = delegate.getContext() ?: continue
                                localeManager = delegateContext.getSystemService("locale")
                                break
                            }
                            requestedLocales = if (localeManager != null) {
                                AppLocales(LocaleListWrapper(AppCompatLocaleManager.LocaleManagerCalls.getLocales(localeManager)))
                            } else {
                                AppLocales.empty
                            }
                        } else {
                            requestedLocales = AppCompatLocaleManager.requestedLocales ?: AppLocales.empty
                        }
                        // With no locales set yet, hand the stored ones to the system locale service
                        if (requestedLocales.localeList.isEmpty()) {
                            val storedLocales = LocaleStorage.readStoredLocales(context)
                            val systemService = context.getSystemService("locale")
                            // With no locale service the stored locales are not applied, but the
                            // component is still enabled below, so the migration is not tried
                            // again.
                            if (systemService != null) {
                                AppCompatLocaleManager.LocaleManagerCalls.setLocales(
                                    systemService,
                                    AppCompatLocaleManager.LocaleLists.forLanguageTags(storedLocales)
                                )
                            }
                        }
                        // Sets the component to enabled with the DONT_KILL_APP flag, which is what
                        // marks the migration as done for later runs.
                        context.packageManager.setComponentEnabledSetting(cn, 1, 1)
                    }
                }
                // The synced flag is set on every run of this kind, including below API 33, where
                // nothing was migrated.
                AppCompatLocaleManager.syncedWithStorage = true
            }
            13 -> {
                val vh = target as SearchViewHolder
                // The popup state is read once, then both pushed to the holder and remembered in
                // wasPopupShowing.
                val showing = vh.textView.isPopupShowing
                vh.setPopupShowing(showing)
                vh.wasPopupShowing = showing
            }
            14 -> (target as com.google.android.material.textfield.TextInputLayout).d.requestLayout()
            15 -> {
                val toolbar = target as androidx.appcompat.widget.Toolbar
                // collapseActionView is called only when both W and its b are present; otherwise
                // this kind does nothing.
                val item = toolbar.W?.b
                if (item != null) item.collapseActionView()
            }
        }
    }
}
