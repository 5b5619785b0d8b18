/*
 * Pairs a step with a started flag. The task is pending only while it is neither started nor done.
 */
package com.cyvavel.caloriecounter.loading

class LoadingTask(val task: LoadingStep) {
	var started: Boolean = false

	val isPending: Boolean
		get() = !this.started && !task.isDone()

}
