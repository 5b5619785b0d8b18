package app.init

import android.app.Application
import android.content.Context
import androidx.preference.PreferenceManager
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
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.core.persistance.sql.migration.IngredientMasterIdFixer
import com.cyvavel.caloriecounter.loading.LoadingStep
import java.util.concurrent.Executor

// Mode 1 tracks the "ddbm15" migration; any other mode tracks the DiaryDbMigration49 fix.
class DatabaseMigrationStep : LoadingStep {
    @JvmField
    val mode: Int
    @JvmField
    var context: Context? = null

    /**
     * Leaves context null: buildComponent throws IllegalStateException and the other methods throw
     * at their !! until context is assigned.
     */
    constructor() {
        this.mode = 0
    }

    constructor(application: Application, mode: Int) {
        this.mode = mode
        this.context = application
    }

    /**
     * Each call builds a new object graph; only the Holder.INSTANCE singletons are shared between
     * calls.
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
        // A second SettingsFactory without the callback handler, separate from the one in
        // settingsProvider.
        val defaultSettings = SettingsFactory()
        // Built before the three factories below because each of them takes it.
        val baseInitializerFactory = InitializerFactory(callbackHandler, storeProvider, defaultSettings)
        // storeProvider fills two parameters here and more in the next two constructors, all the
        // same instance.
        val schedulerFactory = SchedulerFactory(executorProvider, energyFormulasProvider, baseInitializerFactory, storeProvider, storeProvider)
        val uploaderFactory = UploaderFactory(callbackHandler, energyFormulasProvider, storeProvider, baseInitializerFactory, executorProvider, storeProvider, storeProvider)
        val initializerFactory = InitializerFactory(executorProvider, storeProvider, baseInitializerFactory, storeProvider)
        // Passes the factories to the provider-mode RelativeDateFormatter, whose get() assembles
        // the runtime.
        component.runtimeProvider = CachedProvider.of(RelativeDateFormatter(schedulerFactory, uploaderFactory, initializerFactory))
        return component
    }

    /**
     * A missing key reads as false, so the step runs until markDone has stored true.
     */
    override fun isDone(): Boolean {
        when (this.mode) {
            1 -> {
                val appContext = this.context!!
                return PreferenceManager.getDefaultSharedPreferences(appContext)
                    .getBoolean("ddbm15_performed", false)
            }
            else -> {
                val appContext = this.context!!
                return PreferenceManager.getDefaultSharedPreferences(appContext)
                    .getBoolean("DiaryDbMigration49Fix_preference", false)
            }
        }
    }

    /**
     * The keys must match those read in isDone. apply() writes to disk asynchronously after
     * returning.
     */
    override fun markDone() {
        when (this.mode) {
            1 -> {
                val appContext = this.context!!
                PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                    .putBoolean("ddbm15_performed", true).apply()
            }
            else -> {
                val appContext = this.context!!
                PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                    .putBoolean("DiaryDbMigration49Fix_preference", true).apply()
            }
        }
    }

    override fun start() {
        when (this.mode) {
            1 -> {
                // Mode 1 only reads the sqlDatabase property and opens no transaction here.
                CalorieApplication.getInstance(this.context!!).sqlDatabase
            }
            else -> {
                val appContext = this.context!!
                val database = CalorieApplication.getInstance(appContext).sqlDatabase.writableDatabase
                // If fix throws, setTransactionSuccessful is skipped and endTransaction rolls back
                // every change.
                database.beginTransaction()
                try {
                    // Requires context to be an Application, otherwise the cast throws
                    // ClassCastException.
                    IngredientMasterIdFixer.fix(database, appContext as Application)
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
            }
        }
    }
}
