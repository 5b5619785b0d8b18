/*
 * Lets the user pick a date range for a consumption report, then saves the finished PDF to the
 * public Downloads folder and asks another app to open it. onCreate builds the view model and
 * observes its reportResult. onCreateView inflates the layout and fills the lateinit view fields
 * that the observer and resetViewState use later. LiveData delivers only once this fragment is
 * started, which comes after its view exists. Each date change re-checks the range to enable or
 * disable export, and a result without a file shows its error message instead.
 */
package com.cyvavel.caloriecounter.ui.settings.preference

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.FileProvider

import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.backend.foodexport.ConsumptionReportApi
import com.cyvavel.caloriecounter.ui.AnalyticsFragment
import com.cyvavel.caloriecounter.ui.common.DatePickerField

import app.common.CommonHelpers

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream

import org.joda.time.Days
import org.joda.time.LocalDate

class ConsumptionReportPreferenceFragment : AnalyticsFragment() {

    override fun getAnalyticsScreenName(): String? {
        return "SCREEN_SETTINGS_FOOD_EXPORT"
    }

    lateinit var fromDatePreference: DatePickerField
    lateinit var toDatePreference: DatePickerField
    lateinit var exportButton: Button
    lateinit var errorText: TextView
    lateinit var progressBar: ProgressBar
    lateinit var noWifiImage: ImageView
    lateinit var viewModel: ConsumptionReportViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val calorieApp = CalorieApplication.getInstance(requireContext())

        // The report API is created once and cached on the application object, so later visits to
        // this screen reuse it; the !! below relies on this assignment.
        if (calorieApp.consumptionReportApi == null) {
            calorieApp.consumptionReportApi =
                ConsumptionReportApi(
                    calorieApp.getBackendClient()
                )
        }

        viewModel = ConsumptionReportViewModel(
            calorieApp.consumptionReportApi!!,
            calorieApp.getConsumptionRepository(),
            calorieApp.getUserPreferences()
        )

        // The reset runs first so leftover progress and no-wifi views are cleared, and an error
        // shown further down stays visible.
        viewModel.reportResult.observe(this) { reportResult ->
            resetViewState()
            val file = reportResult.file
            if (file != null) {
                val context = requireContext()
                // A report file without a name throws here, before anything is written.
                val fileName = file.fileName!!
                var result: Uri? = null
                // Wrapping the bytes in a stream lets both branches copy them with the same
                // helper.
                val reportStream = ByteArrayInputStream(file.bytes)

                // From API 29 on the public Downloads folder is written through MediaStore,
                // below that the file is created there directly.
                if (Build.VERSION.SDK_INT >= 29) {
                    val values = ContentValues().apply {
                        put(MediaStore.Downloads.DISPLAY_NAME, fileName)
                        put(MediaStore.Downloads.MIME_TYPE, "application/pdf")
                        put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                    }

                    val resolver = context.contentResolver
                    val uri =
                        resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)

                    // If MediaStore refuses the insert, nothing is written and result stays null,
                    // which leads to the error text below.
                    if (uri != null) {
                        resolver.openOutputStream(uri).use { output ->
                            reportStream.use { input ->
                                CommonHelpers.copyStream(input, output!!, 8192)
                            }
                        }
                    }
                    result = uri
                } else {
                    // An existing file with the same name is overwritten, since FileOutputStream
                    // truncates it when opened this way.
                    val downloadFile: File = File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                        fileName
                    )
                    reportStream.use { input ->
                        FileOutputStream(downloadFile).use { output ->
                            CommonHelpers.copyStream(input, output, 8192)
                        }
                    }
                    // A file URI can't be handed to another app, so the file goes out as a content
                    // URI. It is never null, so the error below can only come from the MediaStore
                    // branch.
                    result = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", downloadFile)
                }

                if (result == null) {
                    errorText.setText(R.string.setting_upload_file_error)
                    errorText.visibility = View.VISIBLE
                } else {
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        setDataAndType(result, "application/pdf")
                        // Lets the viewing app read the content URI without holding a storage
                        // permission of its own.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    startActivity(intent)
                }
            } else {
                errorText.text = reportResult.errorMessage
                errorText.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        /* Inflate and set the layout for the fragment */
        val v: View = inflater.inflate(R.layout.fragment_consumption_report, container, false)

        fromDatePreference = DatePickerField(v.findViewById(R.id.export_food_from), childFragmentManager)
        toDatePreference = DatePickerField(v.findViewById(R.id.export_food_to), childFragmentManager)

        exportButton = v.findViewById(R.id.export_food_to_csv)
        exportButton.setOnClickListener(ExportReportClickListener(this))

        // The form opens on the last week, 7 days before today up to today, which is inside the
        // 31-day limit.
        fromDatePreference.setDate(LocalDate().minusDays(7))
        toDatePreference.setDate(LocalDate())
        fromDatePreference.onDateChanged = { updateExportButtonState() }
        toDatePreference.onDateChanged = { updateExportButtonState() }

        errorText = v.findViewById(R.id.export_food_error)
        progressBar = v.findViewById(R.id.export_food_progress)
        noWifiImage = v.findViewById(R.id.export_food_no_wifi)

        return v
    }

    companion object {
        /**
         * Allows export only for a range that does not run backwards and spans at most 31 days,
         * and an unset field counts as today. An end 31 days after the start gives daysBetween 31
         * and is allowed, 32 days disables the button, and an end before the start fails the first
         * test. Though it is a private extension in the companion, it can still read the
         * fragment's lateinit fields.
         */
        private fun ConsumptionReportPreferenceFragment.updateExportButtonState() {
            val start = fromDatePreference.selectedDate ?: LocalDate()
            val end = toDatePreference.selectedDate ?: LocalDate()
            val valid =
                (start.isEqual(end) || start.isBefore(end)) && Days.daysBetween(start, end).days <= 31

            exportButton.isEnabled = valid
        }
    }

    /**
     * Returns the screen to its idle form: date fields and export button enabled, and the error,
     * progress and no-wifi views INVISIBLE, so they still take layout space. It enables the button
     * without repeating the range check.
     */
    fun resetViewState() {
        fromDatePreference.editText.isEnabled = true
        toDatePreference.editText.isEnabled = true
        exportButton.isEnabled = true
        errorText.visibility = View.INVISIBLE
        progressBar.visibility = View.INVISIBLE
        noWifiImage.visibility = View.INVISIBLE
    }
}
