/*
 * Drives the settings screen that connects the app to Health Connect. onResume probes SDK
 * availability and granted permissions and stores the result in the view model's connectionState,
 * whose observer decides which controls are visible and, once permissions exist, schedules a
 * four-hourly background sync. A first or manual sync goes through startSync, which marks the view
 * model busy and launches triggerHealthConnectSync; the busy and syncSucceeded observers then
 * toggle the spinner and buttons and record the sync time. The last sync time lives in shared
 * preferences under healthConnectSyncTime; within this class only the syncSucceeded observer
 * writes it, and every reader treats a missing value as the current time.
 */
package com.cyvavel.caloriecounter.ui.settings.preference.healthconnect

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.sync.HealthConnectSyncWorker
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import com.cyvavel.caloriecounter.core.utils.TimeAndRoundingUtils
import com.cyvavel.caloriecounter.ui.AnalyticsFragment
import com.cyvavel.caloriecounter.ui.utils.HealthConnectUtil
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch

class HealthConnectIntegrationPreferenceFragment : AnalyticsFragment() {
    private lateinit var primaryButton: Button
    private lateinit var syncButton: Button
    private lateinit var settingsButton: Button
    private lateinit var disconnectButton: Button
    private lateinit var connectedTextView: TextView
    private lateinit var lastSyncValueTextView: TextView
    private lateinit var loadingProgressBar: ProgressBar

    /**
     * Assigned only in onResume when the SDK reports available; startSync reads it, so a sync must
     * not start before that branch has run, or the lateinit access throws.
     */
    lateinit var healthConnectClient: HealthConnectClient
    lateinit var viewModel: HealthConnectIntegrationViewModel

    override fun getAnalyticsScreenName(): String = "SCREEN_SETTINGS_DATA_EXPORT"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val appContext = requireContext().applicationContext
        // The factory hands the view model the application context rather than the fragment's,
        // since the view model outlives this fragment across configuration changes;
        // ViewModelProvider reuses a stored instance, so the factory runs only when none exists
        // yet.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                HealthConnectIntegrationViewModel(appContext) as T
        })[HealthConnectIntegrationViewModel::class.java]
        // Observers use the fragment itself as lifecycle owner; LiveData delivers only once it is
        // started, which is after onCreateView has bound the lateinit views. A null state is
        // treated as a programming error and crashes.
        viewModel.connectionState.observe(this) { state ->
            when (state) {
                null -> throw ProgrammerMistakeException(
                    "HealthConnect ConnectionState shouldn't be null"
                )

                // Text and listener match NOT_INSTALLED, so only the final isEnabled differs
                // between the two states.
                HealthConnectConnectionState.NOT_SUPPORTED -> {
                    showPrimaryButton().apply {
                        isEnabled = true
                        text = requireContext().getText(R.string.healthconnect_btn_action_open_health_connect)
                        setOnClickListener(OpenHealthConnectClickListener(this@HealthConnectIntegrationPreferenceFragment, 0))
                        // Health Connect is not supported, so the button stays disabled
                        isEnabled = false
                    }
                }

                HealthConnectConnectionState.NOT_INSTALLED -> {
                    showPrimaryButton().apply {
                        isEnabled = true
                        text = requireContext().getText(R.string.healthconnect_btn_action_open_health_connect)
                        setOnClickListener(OpenHealthConnectClickListener(this@HealthConnectIntegrationPreferenceFragment, 0))
                    }
                }

                // Same primary button, now wired to the permission request; the disconnect button
                // uses the same listener class with 1 instead of 0.
                HealthConnectConnectionState.NO_PERMISSIONS -> {
                    showPrimaryButton().apply {
                        isEnabled = true
                        text = requireContext().getText(R.string.healthconnect_btn_action_connect)
                        setOnClickListener(HealthConnectPermissionClickListener(this@HealthConnectIntegrationPreferenceFragment, 0))
                    }
                }

                HealthConnectConnectionState.PERMISSIONS_GRANTED -> {
                    // request sync data
                    val previousSync = requireContext()
                        .getSharedPreferences("com.example.caloriecounter", Context.MODE_PRIVATE)
                        .getLong("healthConnectSyncTime", -1)
                        .let {
                            // A missing timestamp falls back to now, so the check below passes and
                            // the first visit with permissions starts a sync at once. Example:
                            // nothing stored gives previousSync = now and now - previousSync of a
                            // few ms, under 1000, so startSync runs; a stored time one hour old
                            // gives 3,600,000, so only the label is refreshed.
                            if (it == -1L) {
                                Date().time
                            } else {
                                it
                            }
                        }
                    if (System.currentTimeMillis() - previousSync < 1000) {
                        startSync()
                    } else {
                        updateLastSyncText(this@HealthConnectIntegrationPreferenceFragment)
                    }

                    primaryButton.visibility = View.INVISIBLE
                    loadingProgressBar.visibility = View.INVISIBLE

                    syncButton.visibility = View.VISIBLE
                    settingsButton.visibility = View.VISIBLE
                    disconnectButton.visibility = View.VISIBLE
                    connectedTextView.visibility = View.VISIBLE
                    lastSyncValueTextView.visibility = View.VISIBLE

                    // Background sync needs no network but waits while battery or storage is low.
                    val healthConnectConstraints = Constraints(
                        requiredNetworkType = NetworkType.NOT_REQUIRED,
                        requiresBatteryNotLow = true,
                        requiresCharging = false,
                        requiresDeviceIdle = false,
                        requiresStorageNotLow = true
                    )

                    val healthConnectSyncWork =
                        PeriodicWorkRequestBuilder<HealthConnectSyncWorker>(
                            4,
                            TimeUnit.HOURS
                        )
                            .setConstraints(healthConnectConstraints)
                            .build()

                    // KEEP leaves work already enqueued under this unique name untouched, so each
                    // repeated PERMISSIONS_GRANTED emission, such as on every resume, does not
                    // restart the four-hour schedule.
                    WorkManager
                        .getInstance(requireContext())
                        .enqueueUniquePeriodicWork(
                            "health-connect-data-sync",
                            ExistingPeriodicWorkPolicy.KEEP,
                            healthConnectSyncWork
                        )
                }
            }
        }

        // On success the current time is stored and shown; on failure the label shows the never
        // text even if an earlier sync time is stored, and the stored value is left as it was.
        viewModel.syncSucceeded.observe(this) { success ->
            if (success) {
                requireContext()
                    .getSharedPreferences("com.example.caloriecounter", Context.MODE_PRIVATE)
                    .edit()
                    .putLong("healthConnectSyncTime", System.currentTimeMillis())
                    .apply()
                updateLastSyncText(this)
            } else {
                val lastSyncTextViewPrefix = resources.getString(R.string.healthconnect_last_sync)
                val never = resources.getString(R.string.healthconnect_last_sync_never)
                lastSyncValueTextView.text = String.format("$lastSyncTextViewPrefix: %s", never)
            }
        }

        // Only the connected layout's controls are locked while busy; in other states just the
        // spinner toggles. The !! requires connectionState to hold a value whenever busy changes.
        viewModel.busy.observe(this) { busy ->
            if (busy) {
                loadingProgressBar.visibility = View.VISIBLE
                if (viewModel.connectionState.value!! == HealthConnectConnectionState.PERMISSIONS_GRANTED) {
                    lastSyncValueTextView.visibility = View.INVISIBLE
                    syncButton.isEnabled = false
                    settingsButton.isEnabled = false
                    disconnectButton.isEnabled = false
                }
            } else {
                loadingProgressBar.visibility = View.INVISIBLE
                if (viewModel.connectionState.value!! == HealthConnectConnectionState.PERMISSIONS_GRANTED) {
                    lastSyncValueTextView.visibility = View.VISIBLE
                    syncButton.isEnabled = true
                    settingsButton.isEnabled = true
                    disconnectButton.isEnabled = true
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layout = inflater.inflate(R.layout.fragment_preference_healthconnect_integration, container, false)

        primaryButton = layout.findViewById(R.id.healthconnect_main_btn)
        syncButton = layout.findViewById(R.id.healthconnect_sync_btn)
        settingsButton = layout.findViewById(R.id.healthconnect_settings_btn)
        disconnectButton = layout.findViewById(R.id.healthconnect_disconnect_btn)
        connectedTextView = layout.findViewById(R.id.healthconnect_connected)
        lastSyncValueTextView = layout.findViewById(R.id.healthconnect_last_sync_value)
        loadingProgressBar = layout.findViewById(R.id.healthconnect_loading_spinner)

        // Everything starts hidden; the first connectionState emission decides what appears.
        connectedTextView.visibility = View.INVISIBLE
        lastSyncValueTextView.visibility = View.INVISIBLE
        primaryButton.visibility = View.INVISIBLE
        syncButton.visibility = View.INVISIBLE
        settingsButton.visibility = View.INVISIBLE
        disconnectButton.visibility = View.INVISIBLE
        loadingProgressBar.visibility = View.INVISIBLE

        // The connected-layout buttons get fixed listeners once per view, while the primary
        // button's listener is replaced on every state change.
        syncButton.setOnClickListener(
            FragmentActionClickListener(this)
        )

        settingsButton.setOnClickListener(
            OpenHealthConnectClickListener(this, 1)
        )

        disconnectButton.setOnClickListener(
            HealthConnectPermissionClickListener(this, 1)
        )

        return layout
    }

    override fun onResume() {
        super.onResume()
        // Re-checked on every resume, so returning from the Health Connect app or its permission
        // screen refreshes the state. Only these three status values are handled; any other leaves
        // the previous state in place.
        val availability = HealthConnectClient.getSdkStatus(requireContext(), "com.google.android.apps.healthdata")
        if (availability == HealthConnectClient.SDK_UNAVAILABLE) {
            // postValue queues the update for the main thread rather than setting it immediately.
            viewModel.connectionState.postValue(HealthConnectConnectionState.NOT_SUPPORTED)
        } else if (HealthConnectClient.getSdkStatus(
                requireContext(),
                "com.google.android.apps.healthdata"
            ) == HealthConnectClient.SDK_AVAILABLE
        ) {
            healthConnectClient = HealthConnectUtil.getClient(requireContext())

            // The permission lookup suspends, so it runs in the view model's scope and the state
            // changes only when it completes; a single granted permission is enough to count as
            // connected.
            viewModel.viewModelScope.launch {
                val permissionsGranted = HealthConnectUtil.isAnyPermissionGranted(healthConnectClient)
                if (!permissionsGranted) {
                    viewModel.setConnectionState(HealthConnectConnectionState.NO_PERMISSIONS)
                } else {
                    viewModel.setConnectionState(HealthConnectConnectionState.PERMISSIONS_GRANTED)
                }
            }
        } else if (HealthConnectClient.getSdkStatus(
                requireContext(),
                "com.google.android.apps.healthdata"
            ) == HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED
        ) {
            viewModel.connectionState.postValue(HealthConnectConnectionState.NOT_INSTALLED)
        }
    }

    /**
     * Shared by every non-connected state: hides the connected layout and spinner, shows and
     * re-enables the primary button, and returns it so the caller can set text and listener.
     */
    private fun showPrimaryButton(): Button {
        primaryButton.isEnabled = true
        primaryButton.visibility = View.VISIBLE

        syncButton.visibility = View.INVISIBLE
        settingsButton.visibility = View.INVISIBLE
        disconnectButton.visibility = View.INVISIBLE
        connectedTextView.visibility = View.INVISIBLE
        lastSyncValueTextView.visibility = View.INVISIBLE
        loadingProgressBar.visibility = View.INVISIBLE
        return primaryButton
    }

    /**
     * Registered in a property initializer because activity-result launchers must be registered
     * before the fragment reaches CREATED. The callback receives the set of granted permissions;
     * an empty set means none were granted, while any non-empty set counts as connected and starts
     * a sync.
     */
    val healthConnectPermissionsLauncher =
        registerForActivityResult(PermissionController.createRequestPermissionResultContract()) { granted ->
            if (granted.isEmpty()) {
                viewModel.setConnectionState(HealthConnectConnectionState.NO_PERMISSIONS)
            } else {
                viewModel.setConnectionState(HealthConnectConnectionState.PERMISSIONS_GRANTED)
                startSync()
            }
        }

    fun startSync() {
        // The stored last sync time, or now when none is stored, is passed to
        // triggerHealthConnectSync.
        val syncTime = requireContext()
            .getSharedPreferences("com.example.caloriecounter", Context.MODE_PRIVATE)
            .getLong("healthConnectSyncTime", -1)
            .let {
                if (it == -1L) {
                    Date().time
                } else {
                    it
                }
            }
        val client = healthConnectClient
        // The syncing flag keeps a second tap or state emission from launching an overlapping
        // sync; it is set here, and nothing in this class clears it. busy is assigned through
        // value, so this must be called on the main thread.
        if (!viewModel.syncing) {
            viewModel.syncing = true
            viewModel.busy.value = true
            viewModel.viewModelScope.launch {
                viewModel.triggerHealthConnectSync(client, syncTime)
            }
        }
    }

    companion object {
        /**
         * Static helper taking the fragment explicitly; it reads the same preference and, when
         * none is stored, formats the current time instead.
         */
        fun updateLastSyncText(fragment: HealthConnectIntegrationPreferenceFragment) {
            val lastSyncTextViewPrefix = fragment.resources.getString(R.string.healthconnect_last_sync)
            val syncTime = fragment.requireContext()
                .getSharedPreferences("com.example.caloriecounter", Context.MODE_PRIVATE)
                .getLong("healthConnectSyncTime", -1)
                .let {
                    if (it == -1L) {
                        Date().time
                    } else {
                        it
                    }
                }
            val formatedTime = TimeAndRoundingUtils.formatElapsedTime(fragment.requireContext(), syncTime)
            fragment.lastSyncValueTextView.text = String.format("$lastSyncTextViewPrefix: %s", formatedTime)
        }
    }
}
