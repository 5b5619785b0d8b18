package app.functions

import base.Retriever

/**
 * Retriever that is called with two arguments to produce R.
 */
interface TwoArgFunction<P1, P2, R> : Retriever<R> {
    operator fun invoke(p1: P1, p2: P2): R
}
