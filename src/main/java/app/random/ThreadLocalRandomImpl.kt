/*
 * Delegates each random call to whatever RandomThreadLocal returns for the calling thread.
 */
package app.random

internal class ThreadLocalRandomImpl : ThreadLocalRandomBase() {
    val threadLocal = RandomThreadLocal()

    override fun getDelegate(): java.util.Random = threadLocal.get()
}
