/*
 * Empty ViewModel whose coroutine scope runs the feedback dialog's background sends.
 */
package com.cyvavel.caloriecounter.ui.rate

import androidx.lifecycle.ViewModel

class RateUsViewModel : ViewModel()
