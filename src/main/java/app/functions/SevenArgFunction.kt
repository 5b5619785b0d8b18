/*
 * Seven-parameter marker type extending Retriever of R, adding no members.
 */
package app.functions

import base.Retriever

interface SevenArgFunction<P1, P2, P3, P4, P5, P6, P7, R> : Retriever<R>
