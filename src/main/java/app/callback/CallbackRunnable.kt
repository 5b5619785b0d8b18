/*
 * Runs one delivery chosen by kind: 0 hands requestCode and payload to a callback held by the
 * target, and any other kind reports the payload as a failed intent sender request. The target and
 * payload are cast when run executes, so they must match the kind or it throws ClassCastException.
 */
package app.callback

import android.content.Intent
import android.content.IntentSender
import androidx.activity.ComponentActivity
import androidx.profileinstaller.b_2
import java.io.Serializable

class CallbackRunnable(
    @JvmField val target: Any,
    @JvmField val requestCode: Int,
    @JvmField val payload: Serializable,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        // Any kind other than 0 takes the else branch, not only 1.
        when (kind) {
            // Passes the code and payload to the target's callback.
            0 -> {
                val st = target as b_2

                val callback = st.b
                callback.a(requestCode, payload)
            }

            // Reports the failed intent sender request as an activity result.
            else -> {
                val st = target as ComponentActivity.g
                val e = payload as IntentSender.SendIntentException
                val intent = Intent()
                    .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                    .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", e)
                // Result code 0 is Activity.RESULT_CANCELED, and the exception travels in the
                // intent extra.
                st.a(requestCode, 0, intent)
            }
        }

    }


}
