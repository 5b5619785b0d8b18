/*
 * Turns a Health Connect ErrorStatus into an exception carrying its errorMessage: errorCode is
 * looked up in errorTypes, and the mapped class picks which exception is built. Codes absent from
 * the table become UnsupportedOperationException, and ErrorStatusMapper offers the same conversion
 * as an object method.
 */
package app.errors

import android.os.RemoteException
import androidx.health.platform.client.error.ErrorStatus
import java.io.IOException
import kotlin.reflect.KClass

/**
 * There is no entry for 10009, so that code takes the fallback path.
 */
@JvmField
val errorTypes: Map<Int, KClass<out Exception>> = mapOf(
    1 to UnsupportedOperationException::class,
    2 to UnsupportedOperationException::class,
    3 to UnsupportedOperationException::class,
    4 to SecurityException::class,

    10000 to SecurityException::class,
    10001 to SecurityException::class,
    10002 to IllegalArgumentException::class,
    10003 to SecurityException::class,
    10004 to SecurityException::class,
    10005 to RemoteException::class,
    10006 to IOException::class,
    10007 to RemoteException::class,
    10008 to RemoteException::class,
    10010 to RemoteException::class
)

fun ErrorStatus.toException(): Exception {
    val errorCode = this.errorCode
    val errorType = errorTypes[errorCode]

    if (errorType != null) {
        val messageText = errorMessage

        // The when matches KClass values, so code 10006 builds an IOException, while
        // UnsupportedOperationException entries land in else.
        return when (errorType) {
            SecurityException::class -> SecurityException(messageText)
            RemoteException::class -> RemoteException(messageText)
            IllegalArgumentException::class -> IllegalArgumentException(messageText)
            IOException::class -> IOException(messageText)
            else -> UnsupportedOperationException(messageText)
        }
    }

    return UnsupportedOperationException(errorMessage)
}

/** The name the Health Connect callback stubs call toException() by. */
object ErrorStatusMapper {
    fun toException(errorStatus: ErrorStatus): Exception = errorStatus.toException()
}
