/*
 * Holds one log tag, built once from a fixed name by WorkManager's Logger prefix helper.
 */
package worker

import androidx.work.Logger

object ConstraintTags {
    /** Tag for logging.  */
    @JvmField
    val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")
}
