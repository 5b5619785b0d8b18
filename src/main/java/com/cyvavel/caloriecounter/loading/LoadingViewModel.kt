/*
 * Runs the startup migration steps on a background dispatcher and signals completion through
 * loadingFinished. Each step is wrapped in a LoadingTask, filtered to the pending ones, then
 * started and marked done one at a time.
 */
package com.cyvavel.caloriecounter.loading

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.init.DatabaseMigrationStep
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoadingViewModel(app: Application) : AndroidViewModel(app) {
	val loadingFinished = MutableLiveData<Boolean>()

	private var asyncWorkStarted = false

	/**
	 * List order is execution order. Entries of the same class differ only by their type argument.
	 */
	val loadingTasks: List<LoadingTask> = listOf(
			LoadingTask(LegacyMigrationTask(app, 0)),
			LoadingTask(DatabaseMigrationStep(app, 1)),
			LoadingTask(DiaryMigrationTask(app, 1)),
			LoadingTask(LegacyMigrationTask(app, 1)),
			LoadingTask(DiaryMigrationTask(app, 0)),
			LoadingTask(DatabaseMigrationStep(app, 2))
	)

	/**
	 * Repeated calls are rejected through asyncWorkStarted, which is checked and set inside this
	 * synchronized method before the coroutine is launched.
	 */
	@Synchronized
	fun startAsyncWork() {
		Logger.debug(LoadingViewModel::class.java, "Starting async loading work")
		if (asyncWorkStarted) {
			Logger.debug(LoadingViewModel::class.java, "Async work is already started. Will reject it....")
			return
		}

		asyncWorkStarted = true
		viewModelScope.launch(Dispatchers.Default) {
			val pendingTasks = loadingTasks.filter { it.isPending }
			for (task in pendingTasks) {
				// Pending is checked again just before each run, because an earlier step may
				// already have done a later step's work.
				if (task.isPending) {
					task.started = true
					task.task.start()
					// markDone runs only if start returns. An exception skips it and every
					// remaining step, and loadingFinished is never posted.
					task.task.markDone()
				}
			}

			Logger.debug(LoadingViewModel::class.java, "Async loading work completed")
			// postValue is used because this code runs on Dispatchers.Default, not the main
			// thread.
			loadingFinished.postValue(true)
		}
	}
}
