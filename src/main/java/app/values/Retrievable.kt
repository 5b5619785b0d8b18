/*
 * Merges HomeAdLoader and Retriever over one key type K, adding nothing.
 */
package app.values

import app.retrieval.Retriever

interface Retrievable<K> : HomeAdLoader<K>, Retriever<K>
