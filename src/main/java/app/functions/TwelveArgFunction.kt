/*
 * Twelve-parameter marker type extending Retriever of R, adding no members.
 */
package app.functions

import base.Retriever

interface TwelveArgFunction<P1, P2, P3, P4, P5, P6, P7, P8, P9, P10, P11, P12, R> : Retriever<R>
