/*
 * Keeps requests waiting for the billing client to connect, each paired with its suspended
 * caller's continuation. completeAll runs each block under a mutex and resumes the caller with the
 * result. cancelAll resumes every waiter with BillingClientException. Both remove an entry before
 * resuming it.
 */
package com.cyvavel.caloriecounter.core.billing.common

import com.cyvavel.caloriecounter.core.billing.BillingClientException
import java.util.concurrent.ArrayBlockingQueue
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Requests that wait for the billing client to connect before they are completed or canceled.
 */
internal class TaskQueue {

	data class Subscription<T : Any?>(
		val block: suspend () -> T,
		val continuation: Continuation<T>
	) {
		suspend fun complete() {
			try {
				// A BillingClientException from block is handed to the waiting caller rather than
				// escaping completeAll.
				continuation.resumeWith(Result.success(block()))
			} catch (e: BillingClientException) {
				continuation.resumeWith(Result.failure(e))
			}
		}
	}

	private val mutex = Mutex()

	val subscriptions = ArrayBlockingQueue<Subscription<*>>(4)

	suspend fun completeAll() {
		mutex.withLock {
			with(subscriptions.iterator()) {
				while (hasNext()) {
					with(next()) {
						remove()
						complete()
					}
				}
			}
		}
	}

	fun cancelAll() {
		with(subscriptions.iterator()) {
			while (hasNext()) {
				with(next()) {
					remove()
					continuation.resumeWithException(
						BillingClientException("Task was canceled", null)
					)
				}
			}
		}
	}
}
