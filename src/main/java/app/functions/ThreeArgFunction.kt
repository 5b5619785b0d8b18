/*
 * Retriever of R that is also callable with three typed arguments.
 */
package app.functions

import base.Retriever

interface ThreeArgFunction<P1, P2, P3, R> : Retriever<R> {
    operator fun invoke(p1: P1, p2: P2, p3: P3): R
}
