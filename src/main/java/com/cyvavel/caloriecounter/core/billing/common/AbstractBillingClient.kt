/*
 * Tracks whether a billing client is connecting or connected, and holds back requests made while a
 * connection attempt is still running. connect() starts the given BillingConnector in an IO
 * coroutine scope and updates the connecting and connected flags. When the connector returns,
 * connect() either starts every queued request or fails them all. enqueueRequest throws if no
 * connection was started, runs the block at once when the billing client reports ready, or
 * otherwise suspends the caller in the shared TaskQueue. connect must be called before
 * enqueueRequest.
 */
package com.cyvavel.caloriecounter.core.billing.common

import com.cyvavel.caloriecounter.core.billing.BillingClientException
import com.cyvavel.caloriecounter.core.billing.google.GoogleBillingClient
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.util.AppUtils

abstract class AbstractBillingClient {

	/**
	 * Both the connection attempt and the draining of queued tasks are launched here, so the flags
	 * change off the caller's thread.
	 */
	private val scope = CoroutineScope(Dispatchers.IO)

	/**
	 * The client is in the process of connecting when this is `true`.
	 */
	var connecting: Boolean = false

	/**
	 * The client was successfully connected when this is `true`.
	 */
	var connected: Boolean = false

	/**
	 * There are tasks that are scheduled to complete after the client connects.
	 */
	private val taskQueue = TaskQueue()

	/**
	 * Uses [BillingConnector] to connect the implementing client. Concrete implementations of
	 * [AbstractBillingClient] are able to connect different clients with the same procedure through
	 * the same interface.
	 */
	fun connect(connector: BillingConnector) {
		if (isConnected()) {
			Logger.debugTagged("Billing.${this::class.simpleName}", "The client is already connected")
			return
		}

		// A repeated call during an attempt returns without starting a second connector, so all
		// queued requests wait on the single attempt in progress.
		if (connecting && isDisconnected()) {
			Logger.debugTagged("Billing.${this::class.simpleName}", "The client is already connecting")
			return
		}

		Logger.debugTagged("Billing.${this::class.simpleName}", "Starting to connect the client")
		// Set before launching, so an enqueueRequest made right after connect() sees connecting
		// and queues instead of throwing.
		connecting = true
		connected = false

		scope.launch {
			// The handler only acts when connected was already true, meaning a loss after success.
			// A failure during the first attempt shows up as a false return instead.
			connected = connector.connect {
				if (connected) {
					Logger.errorFormattedTagged(
						"Billing.${this::class.simpleName}",
						"Client was disconnected from billing service while there was an " +
							"established connection. There are ${taskQueue.subscriptions.size} " +
							"enqueued tasks that will be failed."
					)
					connected = false
					connecting = false
					taskQueue.cancelAll()
				}
			}

			// Cleared only after the connector returns, so requests arriving during the whole
			// attempt are queued.
			connecting = false
			if (connected) {
				AppUtils.logDebug(this::class, "The client was successfully connected")
				if (taskQueue.subscriptions.isNotEmpty()) {
					AppUtils.logDebug(
						this::class,
						"There are ${taskQueue.subscriptions.size} enqueued tasks that will " +
							"be started"
					)
					// Launched separately, so completeAll runs the queued blocks one by one and
					// resumes each waiting caller with its result.
					scope.launch {
						taskQueue.completeAll()
						Logger.debugTagged(
							"Billing.${this::class.simpleName}",
							"All tasks have been started, there are ${taskQueue.subscriptions.size} tasks left"
						)
					}
				}
			} else {
				AppUtils.logWarning(
					this::class,
					"The client failed to connect. There are ${taskQueue.subscriptions.size} " +
						"enqueued tasks that will be failed.",
					null
				)
				if (taskQueue.subscriptions.isNotEmpty()) {
					AppUtils.logDebug(
						this::class,
						"There are ${taskQueue.subscriptions.size} enqueued tasks that will be failed"
					)
					// Each waiting caller is resumed with a BillingClientException.
					taskQueue.cancelAll()
					AppUtils.logDebug(
						this::class,
						"All tasks are failed, there are ${taskQueue.subscriptions.size} tasks left"
					)
				}
			}
		}
	}

	open fun isConnected() = connected

	open fun isDisconnected() = !isConnected()

	/**
	 * Example: after connect() and before the connector returns, connecting is true and the client
	 * is not ready, so the caller suspends in the queue. If connect then returns true, completeAll
	 * runs the block and the caller gets its value.
	 */
	@Suppress("ComplexCondition")
	@Throws(BillingClientException::class)
	suspend fun <T> enqueueRequest(block: suspend () -> T): T =
		if (!connecting && isDisconnected()) {
			AppUtils.logWarning(
				this::class,
				"A request to the client was made when it is not connected. First connect the" +
					" client before enqueueing requests",
				null
			)
			throw BillingClientException(
				"A request to the client was made when it is not connected. First connect the" +
					" client before enqueueing requests",
				null
			)
		} else if ((this as GoogleBillingClient).billingClient.isReady) {
			Logger.debugTagged(
				"Billing.${this::class.simpleName}",
				"Client is already connected, starting work on received request"
			)
			block()
		} else {
			// Suspends the caller until the queued request is completed after connecting
			suspendCoroutine { continuation ->
				if (connecting && isDisconnected()) {
					Logger.debugTagged(
						"Billing.${this::class.simpleName}",
						"A request was received while the client was still connecting. It will be " +
							"enqueued for completion after the client connects"
					)
					// The queue holds four subscriptions; ArrayBlockingQueue.add throws
					// IllegalStateException for a fifth before the connection finishes.
					taskQueue.subscriptions.add(TaskQueue.Subscription(block, continuation))
				} else {
					// Reached when the connected flag is set but the client is not ready. The
					// throw happens inside the suspendCoroutine block, so it reaches the caller
					// directly.
					throw BillingClientException(
						"The state of the client is undetermined. The request was neither enqueued nor processed",
						null
					)
				}
			}
		}
}
