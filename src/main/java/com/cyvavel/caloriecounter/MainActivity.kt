/*
 * Launch activity. It applies any forced night-mode choice, builds the LoadingViewModel, and logs
 * the open event and time. On the first launch it sets up the database, preference defaults and a
 * first weight entry. It starts the sync processes and then sends the user to first-load setup or
 * to ExitFragmentActivity, showing a loading screen while pending tasks run.
 */
package com.cyvavel.caloriecounter

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.cyvavel.caloriecounter.core.analytics.getAnalytics
import com.cyvavel.caloriecounter.core.analytics.logTimedEvent
import com.cyvavel.caloriecounter.loading.LoadingViewModel
import com.cyvavel.caloriecounter.ui.ExitFragmentActivity
import com.cyvavel.caloriecounter.ui.firstload.FirstLoadActivity
import org.joda.time.DateTime

class MainActivity : LocalizedActivity() {

    lateinit var loadingViewModel: LoadingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // forceDarkTheme of -1 (the default when absent) leaves night mode as it is. 1 forces
        // night mode, and any other stored value forces day mode.
        if(getSharedPreferences("com.example.caloriecounter", Context.MODE_PRIVATE)
                .getInt("forceDarkTheme", -1) != -1) {
            if(getSharedPreferences("com.example.caloriecounter", Context.MODE_PRIVATE)
                    .getInt("forceDarkTheme", -1) == 1){
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)

            }else{
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }
        }

        // Find the view model
        loadingViewModel = ViewModelProvider(this,
            object : ViewModelProvider.Factory {
                // The factory ignores modelClass and always builds a LoadingViewModel, so the
                // unchecked cast holds only because LoadingViewModel::class is what is requested.
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    @Suppress("UNCHECKED_CAST")
                    return LoadingViewModel(
                        application
                    ) as T
                }
            })[LoadingViewModel::class.java]

        getAnalytics(loadingViewModel.getApplication<Application>()).logTimedEvent("app_open")
        loadingViewModel.getApplication<Application>()
            .getSharedPreferences("com.example.caloriecounter", Context.MODE_PRIVATE)
            .edit().putLong("latestOpenTime", System.currentTimeMillis()).apply()
        // isFirstLoad defaults to true, so this block runs on every launch until the flag is
        // written false below.
        if(loadingViewModel.getApplication<Application>()
                .getSharedPreferences("com.example.caloriecounter", Context.MODE_PRIVATE)
                .getBoolean("isFirstLoad", true)){
            // Calling getSqlDatabase makes sure the database helper exists before the weight is
            // saved below.
            CalorieApplication.getInstance(loadingViewModel.getApplication<Application>()).getSqlDatabase()

            val appInstance = loadingViewModel.getApplication<Application>()
            val defaultPreferenceFileName = appInstance.packageName + "_preferences"
            val setDefaultsPreferences = appInstance.getSharedPreferences(PreferenceManager.KEY_HAS_SET_DEFAULT_VALUES, Context.MODE_PRIVATE)
            // This follows the same steps as PreferenceManager.setDefaultValues: inflate
            // root_preference against the "<package>_preferences" file, then set the flag so the
            // inflation isn't repeated.
            if (!setDefaultsPreferences.getBoolean(PreferenceManager.KEY_HAS_SET_DEFAULT_VALUES,false)) {
                val pref = PreferenceManager(appInstance)
                pref.setSharedPreferencesName(defaultPreferenceFileName)
                pref.setSharedPreferencesMode(Context.MODE_PRIVATE)
                pref.inflateFromResource(appInstance, R.xml.root_preference, null)
                setDefaultsPreferences.edit().putBoolean(PreferenceManager.KEY_HAS_SET_DEFAULT_VALUES, true).apply()
            }

            val settings = appInstance.getSharedPreferences(appInstance.packageName + "_preferences", Context.MODE_PRIVATE)
            // The weight is stored as a string, so a missing value becomes "70", which gives
            // 70.0f. A non-numeric string makes toFloat throw NumberFormatException.
            val defaultWeight = settings.getString(
                appInstance.getString(R.string.pref_profile_weight),
                "70"
            )!!.toFloat()
            CalorieApplication.getInstance(
                appInstance
            ).getWeightRepository().saveWeight(defaultWeight, DateTime.now())

            loadingViewModel.getApplication<Application>()
                .getSharedPreferences("com.example.caloriecounter", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirstLoad", false).apply()
            // Marks every loading task as not started.
            for (task in loadingViewModel.loadingTasks) {
                task.started = false
            }
        }

        // Runs on every launch, whether or not this is the first load.
        AppContext.initializeSyncProcesses(loadingViewModel.getApplication<Application>())

        // Users who have not configured their settings go through the first-load setup
        if (loadingViewModel.getApplication<Application>()
                .getSharedPreferences("com.example.caloriecounter", Context.MODE_PRIVATE)
                .getBoolean("areSettingsConfigured", false)){

            // When any task is pending, the loading layout stays on screen and
            // ExitFragmentActivity starts each time loadingFinished emits. Otherwise it starts at
            // once.
            if(loadingViewModel.loadingTasks.any { it.isPending }) {
                //start loading data in background
                loadingViewModel.startAsyncWork()
                loadingViewModel.loadingFinished.observe(this, Observer{
                    startActivity(Intent(this, ExitFragmentActivity::class.java))
                })
                setContentView(R.layout.activity_loading)
            }else{
                startActivity(Intent(this, ExitFragmentActivity::class.java))
            }


        }else {
            startActivity(Intent(this, FirstLoadActivity::class.java))
        }
    }

    companion object {
        const val FLAG_NONE = 0
    }
}
