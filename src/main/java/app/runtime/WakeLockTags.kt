/*
 * Holds tags per wake lock in a WeakHashMap, so an entry can drop once its lock is unreachable.
 */
package app.runtime

import android.os.PowerManager
import java.util.WeakHashMap

internal object WakeLockTags {
    @JvmField val tags: WeakHashMap<PowerManager.WakeLock, String>
    init {
        tags = WeakHashMap<PowerManager.WakeLock, String>()
    }
}
