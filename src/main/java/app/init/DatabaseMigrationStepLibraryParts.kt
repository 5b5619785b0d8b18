// Library internals (the Dagger graph of the Firebase datatransport runtime) that R8 merged into
// DatabaseMigrationStep; nothing in the app calls them and their types do not exist here, so this
// file stays out of the build.
package app.init

import android.content.Context
import app.billing.ConsumeAckCallback
import app.clock.MonotonicClock
import app.clock.WallClock
import app.dispatch.EnergyFormulas
import app.inject.Provider
import app.macros.MacroRatioFactory
import app.scheduling.InitializerFactory
import app.scheduling.SchedulerFactory
import app.scheduling.SettingsFactory
import app.scope.CachedProvider
import app.signin.CallbackHandler
import app.upload.UploaderFactory
import java.util.concurrent.Executor

object DatabaseMigrationStepLibraryParts {
    /**
     * Wires providers in dependency order. The executor, callback handler and clocks come first
     * because the energy formulas, macro ratio factory and store provider are built from them. The
     * scheduler, uploader and initializer factories in turn take those providers. An unset context
     * throws IllegalStateException before anything is created.
     */
    fun buildComponent(): RuntimeComponent {
        val context = this.context
            ?: throw IllegalStateException(Context::class.java.canonicalName + " must be set")
        val component = RuntimeComponent()
        val executorProvider: Provider<Executor> = CachedProvider.of(ExecutorFactory.Holder.INSTANCE)
        component.executorProvider = executorProvider
        val callbackHandler = CallbackHandler(context)
        component.callbackHandler = callbackHandler
        val wallClock = WallClock.Holder.INSTANCE
        val monotonicClock = MonotonicClock.Holder.INSTANCE
        val consumeAckCallback = ConsumeAckCallback()
        // The ack callback receives its handler and both clocks through field assignment after
        // construction, so they are set before it is handed to EnergyFormulas below.
        consumeAckCallback.callbackHandler = callbackHandler
        consumeAckCallback.wallClock = wallClock
        consumeAckCallback.monotonicClock = monotonicClock
        val energyFormulasProvider = CachedProvider.of(EnergyFormulas(1, callbackHandler, consumeAckCallback))
        component.energyFormulasProvider = energyFormulasProvider
        val macroRatioFactory = MacroRatioFactory(callbackHandler)
        component.macroRatioFactory = macroRatioFactory
        val settingsProvider = CachedProvider.of(SettingsFactory(callbackHandler))
        val storeProvider = CachedProvider.of(SchedulerFactory(macroRatioFactory, settingsProvider))
        component.storeProvider = storeProvider
        // This no-argument SettingsFactory is separate from the one behind settingsProvider and
        // feeds only the base InitializerFactory.
        val defaultSettings = SettingsFactory()
        // baseInitializerFactory is shared by the scheduler, uploader and second initializer
        // factory, and storeProvider fills more than one argument slot of each.
        val baseInitializerFactory = InitializerFactory(callbackHandler, storeProvider, defaultSettings)
        val schedulerFactory = SchedulerFactory(executorProvider, energyFormulasProvider, baseInitializerFactory, storeProvider, storeProvider)
        val uploaderFactory = UploaderFactory(callbackHandler, energyFormulasProvider, storeProvider, baseInitializerFactory, executorProvider, storeProvider, storeProvider)
        val initializerFactory = InitializerFactory(executorProvider, storeProvider, baseInitializerFactory, storeProvider)
        // Only runtimeProvider combines the three factories. The returned component also carries
        // the executor, callback handler, energy formulas, macro ratio and store providers set
        // above.
        component.runtimeProvider = CachedProvider.of(RelativeDateFormatter(schedulerFactory, uploaderFactory, initializerFactory))
        return component
    }

    /**
     * A new instance starts with mode 0.
     */
    constructor() {
        this.mode = 0
    }
}
