package badge

import android.content.Context
import android.content.Intent

/**
 * Shows a count on the app's launcher icon, through the badge broadcast that launchers with
 * badges (Samsung, LG, Sony, HTC and others) listen to; 0 removes the badge. Launchers that do
 * not listen ignore it.
 */
object BadgeCounter {
    @JvmStatic
    fun updateNotificationBadge(context: Context, count: Int) {
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)?.component ?: return
        context.sendBroadcast(Intent("android.intent.action.BADGE_COUNT_UPDATE").apply {
            putExtra("badge_count", count)
            putExtra("badge_count_package_name", context.packageName)
            putExtra("badge_count_class_name", launcher.className)
        })
    }
}
