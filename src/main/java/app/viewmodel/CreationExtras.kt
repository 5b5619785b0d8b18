/*
 * A typed key-value holder whose entries live in the shared map, while each subclass decides how
 * get reads them. Empty always answers null, whatever its map holds.
 */
package app.viewmodel

public abstract class CreationExtras {

    public val map: MutableMap<Key<*>, Any?> = mutableMapOf()

    public abstract operator fun <T> get(key: Key<T>): T?

    public interface Key<T>

    public class Empty : CreationExtras() {
        override fun <T> get(key: Key<T>): T? = null

        public companion object {
            @JvmField
            public val EMPTY: Empty = Empty()
        }
    }
}
