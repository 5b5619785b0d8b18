package app.functions

import base.Retriever

/**
 * Retriever that is called with no arguments to produce R.
 */
interface ZeroArgFunction<R> : Retriever<R> {
    operator fun invoke(): R
}
