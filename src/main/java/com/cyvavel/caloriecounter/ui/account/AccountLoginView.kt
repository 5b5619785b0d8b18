package com.cyvavel.caloriecounter.ui.account

/**
 * What the sign-in flow needs from the login screen: the progress and content states, the UI
 * thread, and the way back after a failed sign-in. Implemented by [AccountLoginFragment].
 */
interface AccountLoginView {
    fun showProgress()

    fun showContent()

    /** Runs [block] on the UI thread; the sign-in callbacks arrive on other threads. */
    fun runOnUi(block: () -> Unit)

    fun onLoginFailed()
}
