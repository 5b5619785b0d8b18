/*
 * Sends two kinds of user reports through the application's backend client. Plain feedback is
 * posted as JSON. An issue report is written to a temporary zip, uploaded as a multipart form, and
 * then deleted. Both paths log failures instead of throwing them.
 */
package com.cyvavel.caloriecounter.core.backend.feedback

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.core.utils.http.HttpException
import com.cyvavel.caloriecounter.core.utils.logging.LogEntry
import com.cyvavel.caloriecounter.core.utils.logging.Logger

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object FeedbackApi {

    /**
     * Only HttpException is caught, so any other exception from the client lookup or the post
     * reaches the caller.
     */
    suspend fun sendFeedback(context: Context, feedback: String) {
        try {
            val client = CalorieApplication.getInstance(context).getBackendClient()
            client.postJsonAndIgnore(
                path = "/app/v1/feedback",
                body = FeedbackRequestDTO(message = feedback),
            )
        } catch (e: HttpException) {
            Logger.error(FeedbackApi::class.java, "An error occurred when giving feedback", e)
        }
    }

    /**
     * Any exception is logged and stops the upload, including one from the null checks on the
     * report's file or creation date; the finally block still runs.
     */
    suspend fun sendIssueReport(context: Context, issueReport: IssueReport) {
        var tmpFile: File? = null
        try {
            val client = CalorieApplication.getInstance(context).getBackendClient()
            // The temp file is created in the app cache directory. createTempFile inserts
            // generated characters between the prefix and ".zip", so repeated reports get distinct
            // names.
            tmpFile = File.createTempFile(buildArchiveName(issueReport), ".zip", context.cacheDir)
            ZipOutputStream(BufferedOutputStream(FileOutputStream(tmpFile))).use { zip ->
                zip.putNextEntry(ZipEntry("applicationData.json"))
                // Kotlin's toByteArray without an argument encodes as UTF-8.
                zip.write(issueReport.toJson().toByteArray())
                zip.closeEntry()

                // The attached file becomes a second entry, named after the file, next to
                // applicationData.json.
                addFileToZip(zip, issueReport.file!!)
                zip.close()
            }
            // The archive is the only form part; its part name and filename are both the temp
            // file's name.
            val multipartBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(
                    name = tmpFile.name,
                    filename = tmpFile.name,
                    body = tmpFile.asRequestBody("application/zip".toMediaTypeOrNull())
                )
                .build()
            Logger.debug(FeedbackApi::class, "Sending issue report ${tmpFile.name}")
            // The response body is dropped and only its status code is logged.
            val results = client.postMultipartAndIgnore(
                path = "/app/v1/issues",
                multipartBody = multipartBody
            )
            Logger.debug(FeedbackApi::class, "Issue report response status code: ${results.statusCode}")
        } catch (e: Exception) {
            Logger.error(FeedbackApi::class.java, "An error occurred when reporting issue", e)
        } finally {
            // This runs on success and failure alike. tmpFile is still null if the client lookup
            // threw before the file was created.
            tmpFile?.delete()
        }
    }

    /**
     * createdAt must be non-null, because its epoch milliseconds become the timestamp field.
     */
    private fun IssueReport.toJson(): String {
        val logEntryDTOs = logs.map { it.toDTO() }
        val gson: Gson = GsonBuilder().setPrettyPrinting().create()
        // Convert to pretty-printed JSON
        return gson.toJson(
            IssueReportBDTO(
                userId = userId,
                nickname = nickname,
                timestamp = createdAt!!.time,
                message = message,
                logs = logEntryDTOs
            )
        )
    }

    private fun LogEntry.toDTO(): LogEntryDTO {
        return LogEntryDTO(
            level = level.toString(),
            tag = tag,
            formattedMessage = message,
            stackTrace = exception?.let { Log.getStackTraceString(it) },
        )
    }

    private fun buildArchiveName(issueReport: IssueReport): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd_HH:mm")
        val data = sdf.format(Date())
        // Each whitespace character becomes an underscore, so "big eater" becomes "big_eater". A
        // null nickname or user id falls back to a literal placeholder.
        val nickname = issueReport.nickname?.replace("\\s".toRegex(), "_") ?: "nickname"
        val userId = issueReport.userId ?: "id"
        // With user id "42" the prefix is the current minute as yyyy-MM-dd_HH:mm, then
        // "_big_eater_42_issue_report_".
        return data + "_" + nickname + "_" + userId + "_" + "issue_report_"
    }

    private fun addFileToZip(out: ZipOutputStream, fileToZip: File) {
        out.putNextEntry(ZipEntry(fileToZip.name))
        // The whole file is read into memory before it is written as the entry's content.
        val buffer = FileInputStream(fileToZip).use { it.readBytes() }
        out.write(buffer)
        out.closeEntry()
    }

    data class FeedbackRequestDTO(
        @SerializedName("message") val message: String,
    )

    data class IssueReportBDTO(
        @SerializedName("userId") val userId: String?,
        @SerializedName("nickname") val nickname: String?,
        @SerializedName("timestamp") val timestamp: Long,
        @SerializedName("message") val message: String,
        @SerializedName("logs") val logs: List<LogEntryDTO>,
    )

    data class LogEntryDTO(
        @SerializedName("level") val level: String,
        @SerializedName("tag") val tag: String,
        @SerializedName("formattedMessage") val formattedMessage: String,
        @SerializedName("stackTrace") val stackTrace: String?,
    )
}
