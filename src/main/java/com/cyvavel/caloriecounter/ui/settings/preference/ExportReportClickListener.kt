/*
 * Handles a click on the export button by running three checks in order. A logged-out user is sent
 * to the account screen. A missing network shows an error. Otherwise the consumptions for the
 * chosen date range are loaded; an empty result shows a no-data message, and any other result
 * locks the form, shows progress and hands the range and data to the view model's
 * generatePdfReport. Every view it changes belongs to the fragment passed in.
 */
package com.cyvavel.caloriecounter.ui.settings.preference

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.utils.endOfDay
import com.cyvavel.caloriecounter.ui.account.AccountActivity
import org.joda.time.LocalDate

class ExportReportClickListener(
    private val fragment: ConsumptionReportPreferenceFragment
) : View.OnClickListener {

    override fun onClick(view: View) {

        // Despite its name, `activity` holds the fragment's view model, which supplies the
        // preferences, the repository and generatePdfReport.
        val activity = fragment.viewModel
        when {
            // Login is checked before the network. A logged-out user only gets the account screen
            // and no error text.
            !activity.preferences.getProfile().isLoggedIn -> {
                AccountActivity.AccountActivityLauncher.start(fragment.requireContext())
            }

            // On failure the error text and the no-Wi-Fi image are shown. The date fields and the
            // button stay enabled, so the user can retry.
            !fragment.requireContext().isNetworkAvailable() -> {
                fragment.errorText.setText(R.string.report_no_network_label)
                fragment.errorText.visibility = View.VISIBLE
                fragment.noWifiImage.visibility = View.VISIBLE
            }

            else -> {
                // A date that was never picked falls back to today. If neither date is set, the
                // range covers only today.
                val startDate = fragment.fromDatePreference.selectedDate
                    ?: LocalDate()
                val endDate = fragment.toDatePreference.selectedDate
                    ?: LocalDate()
                // The start is midnight at the beginning of the start day. The end is the end date
                // at the current time of day, passed through endOfDay.
                val startTime = startDate.toDateTimeAtStartOfDay()
                val endTime = endDate.toDateTimeAtCurrentTime().endOfDay()

                val nutrients = activity.repository
                    .getConsumptionsBetween(startTime, endTime)

                when {
                    // With no consumptions in the range, nothing is sent to the view model. The
                    // view is reset and only the no-data message is shown.
                    nutrients.isEmpty() -> {
                        fragment.resetViewState()
                        fragment.errorText.setText(R.string.export_no_data_label)
                        fragment.errorText.visibility = View.VISIBLE
                    }

                    else -> {
                        // disable ui
                        fragment.fromDatePreference.editText.isEnabled = false
                        // The date fields and the button are disabled before generatePdfReport is
                        // called, so a second click can't start another report while one is
                        // running. Nothing in this class enables them again. The same start, end
                        // and consumption list that were just checked are then passed on.
                        fragment.toDatePreference.editText.isEnabled = false
                        fragment.exportButton.isEnabled = false
                        fragment.errorText.visibility = View.INVISIBLE
                        fragment.progressBar.visibility = View.VISIBLE
                        fragment.noWifiImage.visibility = View.INVISIBLE

                        // do the report generation
                        activity.generatePdfReport(
                            startTime,
                            endTime,
                            nutrients
                        )
                    }
                }
            }
        }
    }

    /**
     * Reports a network only when there is an active network whose capabilities include Wi-Fi,
     * cellular or Ethernet transport. Any other transport counts as no network. It checks the
     * transport type, not whether the internet can actually be reached.
     */
    private fun Context.isNetworkAvailable(): Boolean {
        val systemService = this.getSystemService(Context.CONNECTIVITY_SERVICE)
        val connectivityManager = systemService as ConnectivityManager
        // If there is no active network at all, the result is false at once.
        val networkInfo = connectivityManager.activeNetwork ?: return false
        // getNetworkCapabilities can return null, for example when the network has just gone away.
        // A null result makes the method return false.
        val capabilities = connectivityManager.getNetworkCapabilities(networkInfo)
        return capabilities != null && (
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                )
    }

}
