package app.coroutine.select

/**
 * Implemented by SelectImplementation; no member uses the type parameter.
 */
internal interface SelectInstance<in Q> {
    /**
     * Tries to select the clause identified by [idempotent].
     * Returns `true` if it was selected.
     */
    fun trySelect(idempotent: Any?, onCancellationConstructor: Any?): Boolean
}
