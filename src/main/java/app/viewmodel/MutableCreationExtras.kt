/*
 * Copies all map entries of the given extras at construction, then answers get by casting its own
 * map entry.
 */
package app.viewmodel

public class MutableCreationExtras(
    initialExtras: CreationExtras = CreationExtras.Empty.EMPTY
) : CreationExtras() {
    init {
        this.map += initialExtras.map
    }

    @Suppress("UNCHECKED_CAST")
    public override fun <T> get(key: CreationExtras.Key<T>): T? = map[key] as T?
}
