/*
 * Contract for one startup step: check isDone, run start, then record completion with markDone.
 */
package com.cyvavel.caloriecounter.loading

interface LoadingStep {
	fun isDone(): Boolean
	fun start()
	fun markDone()

}
