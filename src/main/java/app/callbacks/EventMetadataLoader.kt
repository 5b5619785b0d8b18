/*
 * Gathers several unrelated callbacks in one class. Each override casts owner and argument to the
 * types its caller passes, so a mismatched pair fails with a ClassCastException when it is called,
 * and only perform reads kind. apply is the main path: it loads events for a DataKey up to the
 * configured maximum, fills the remaining slots from the other priorities, then fetches the
 * event_metadata rows for the collected ids and rebuilds each event with them. The other methods
 * forward to permission functions, a login handler, the remote insertData call, the store and the
 * reminder settings.
 */
package app.callbacks

import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.IInterface
import android.os.RemoteException
import androidx.health.platform.client.request.UpsertDataRequest
import androidx.preference.Preference
import app.callbacks3.ServiceCallback
import app.events.Guard
import app.functions.OneArgFunction
import app.functions.ZeroArgFunction
import app.health.callbacks.RemoteService
import app.init.DataKey
import app.macros.EventLimit
import app.macros.EventMetadataStore
import app.macros.EventRecord
import app.macros.EventRecordEntry
import app.tasks2.ViewController
import app.util.Consumer
import com.facebook.internal.PlatformServiceClient
import com.facebook.login.GetTokenLoginMethodHandler
import com.facebook.login.LoginClient
import com.google.android.datatransport.Priority
import com.google.common.util.concurrent.e_2
import com.cyvavel.caloriecounter.ui.messaging.AppUsageReminderWorker
import com.cyvavel.caloriecounter.ui.settings.ReminderSettingsFragment
import com.cyvavel.caloriecounter.ui.settings.TimePreference
import com.cyvavel.caloriecounter.ui.utils.HealthConnectUtil
import java.util.HashMap
import java.util.HashSet

// kind selects the behaviour of the callbacks that serve more than one caller
class EventMetadataLoader(
    @JvmField val kind: Int,
    @JvmField val owner: Any?,
    @JvmField val argument: Any?
) : ServiceCallback, Guard.ActionListener, EventMetadataStore.Function, PlatformServiceClient.CompletedListener,
    Preference.OnPreferenceChangeListener, Consumer {

    // loads the events for the key, filling up with other priorities, and attaches their stored metadata
    override fun apply(value: Any?): Any? {
        val database = value as SQLiteDatabase
        val store = owner as EventMetadataStore
        val config: EventLimit = store.config
        val maxCount = config.maxCount()
        val key = argument as DataKey
        // The key's own priority is queried first and may use up the whole maxCount budget.
        val events = store.queryEvents(database, key, maxCount)
        // Other priorities are tried in Priority.values() order, each asking only for the slots
        // still free: with maxCount 10 and 7 events loaded, the next priority gets limit 3, and
        // once the list holds 10 the loop breaks. addAll needs queryEvents to return a mutable
        // list.
        for (priority in Priority.values()) {
            if (priority != key.priority()) {
                val limit = config.maxCount() - events.size
                if (limit <= 0) {
                    break
                }
                events.addAll(store.queryEvents(database, key.withPriority(priority), limit))
            }
        }
        val entries = HashMap<Long, MutableSet<EventMetadataStore.Entry>>()
        // Builds the id list for the metadata query, e.g. ids 4 and 9 give event_id IN (4,9); with
        // no events it becomes event_id IN ().
        val sqlBuilder = StringBuilder("event_id IN (")
        for (index in 0 until events.size) {
            sqlBuilder.append((events[index] as EventRecord).id())
            if (index < events.size - 1) {
                sqlBuilder.append(',')
            }
        }
        val selection = sqlBuilder.append(')')
        val cursor = database.query(
            "event_metadata", arrayOf("event_id", "name", "value"), selection.toString(),
            null, null, null, null
        )
        try {
            while (cursor.moveToNext()) {
                val eventId = cursor.getLong(0)
                // Rows are grouped by event id, and the set is created on the first row seen for
                // that id.
                var eventEntries = entries[eventId]
                if (eventEntries == null) {
                    eventEntries = HashSet()
                    entries[eventId] = eventEntries
                }
                eventEntries.add(EventMetadataStore.Entry(cursor.getString(1), cursor.getString(2)))
            }
        } finally {
            // The cursor is closed in finally, so it is closed even if reading a row throws.
            cursor.close()
        }
        // A list iterator lets each record be replaced in place, keeping the query order; records
        // with no metadata rows are left unchanged.
        val iterator = events.listIterator()
        while (iterator.hasNext()) {
            val record = iterator.next() as EventRecord
            if (!entries.containsKey(record.id())) {
                continue
            }
            val builder = record.event().toBuilder()
            for (entry in entries[record.id()]!!) {
                builder.addMetadata(entry.name, entry.value)
            }
            val id = record.id()
            val recordKey = record.key()
            val event = builder.build()
            // The replacement keeps the id and key and carries the rebuilt event with its metadata
            // added.
            iterator.set(EventRecordEntry(id, recordKey, event))
        }
        return events
    }

    @Suppress("UNCHECKED_CAST")
    override fun accept(value: Any?) {
        val granted = value as Set<*>
        val onPermissionsGranted = owner as OneArgFunction<Any?, Any?>
        val onPermissionsDenied = argument as ZeroArgFunction<Any?>
        // Every required permission must be present, and extra ones are ignored. A single missing
        // permission calls the denied function, which takes no arguments.
        if (granted.containsAll(HealthConnectUtil.requiredPermissions)) {
            onPermissionsGranted.invoke(granted)
        } else {
            onPermissionsDenied.invoke()
        }
    }

    override fun completed(bundle: Bundle?) {
        GetTokenLoginMethodHandler.a(owner as GetTokenLoginMethodHandler, argument as LoginClient.Request, bundle)
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(RemoteException::class)
    override fun execute(service: IInterface, resultFuture: e_2<*>) {
        val remote = service as RemoteService
        val client = owner as CalorieService
        val request = argument as UpsertDataRequest
        val context = client.requestContext()
        // The InsertDataCallback receives resultFuture. A RemoteException from insertData passes
        // to the caller.
        remote.insertData(context, request, InsertDataCallback(resultFuture as e_2<MutableList<String?>?>))
    }

    override fun perform(): Any? {
        // Kind 1 returns the result of hasPendingEvents. Every other kind marks the given items
        // processed and returns null.
        return when (kind) {
            1 -> (owner as ViewController).store.hasPendingEvents(argument as DataKey)
            else -> {
                (owner as ViewController).store.markProcessed(argument as Iterable<*>)
                null
            }
        }
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        val fragment = owner as ReminderSettingsFragment
        val reminderType = argument as AppUsageReminderWorker.ReminderType
        val timePreference: Preference = preference as TimePreference
        val time = newValue as TimePreference.Time
        // K gets the time as zero-padded hours and minutes, e.g. hour 7 and minute 5 give 07:05.
        timePreference.K(String.format("%02d:%02d", time.hour, time.minute))
        fragment.updateReminder(reminderType, time.value(), true)
        // Returning true lets the preference keep the new value.
        return true
    }
}
