package com.cyvavel.caloriecounter.ui.account

import androidx.lifecycle.ViewModel

/**
 * The login screen's state: the repositories the login prerequisites clear.
 */
class AccountLoginViewModel(val repository: AccountDependencies) : ViewModel()
