package app.functions

import base.Retriever

/**
 * Retriever that is called with one argument to produce R.
 */
interface OneArgFunction<P1, R> : Retriever<R> {
    operator fun invoke(p1: P1): R
}
