package app.permissions

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult
import androidx.activity.result.contract.ActivityResultContracts

/**
 * An [ActivityResultContract] to request permissions.
 *
 * The input is a [Set] of permissions to request. The output is the [Set] of
 * those permissions that were granted.
 */
class PermissionsRequestContract : ActivityResultContract<Set<String?>, Set<String?>>() {

    /**
     * Delegates to the stock contract, which reports each permission mapped to its grant state.
     */
    val helper = ActivityResultContracts.RequestMultiplePermissions()

    /**
     * Builds an intent with the ACTION_REQUEST_PERMISSIONS action for the given permissions.
     */
    override fun createIntent(context: Context, input: Set<String?>): Intent {
        // Null entries pass through the cast unchecked, so callers should supply non-null
        // permission names.
        @Suppress("UNCHECKED_CAST")
        return helper.createIntent(context, input.toTypedArray() as Array<String>)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Set<String?> {
        // Keeps only granted permissions; the set is empty when all were denied or nothing was
        // returned.
        return helper.parseResult(resultCode, intent).filter { it.value }.keys
    }

    /**
     * Non-null only when the helper can answer without a dialog, such as when every permission is
     * already granted.
     */
    override fun getSynchronousResult(context: Context, input: Set<String?>): SynchronousResult<Set<String?>>? {
        @Suppress("UNCHECKED_CAST")
        val result = helper.getSynchronousResult(context, input.toTypedArray() as Array<String>)
        result?.let {
            return SynchronousResult(
                    // Return any permissions that are granted as such
                    it.value.filter { entry: Map.Entry<String, Boolean> -> entry.value }.keys
            )
        }
        // No synchronous result, so return null to launch the Intent.
        return null
    }
}
