/*
 * Wraps a Java Class as a b_2, and equality and hashing delegate to that class.
 */
package kotlin.jvm.internal

class j_2(jClass: Class<*>) : b_2 {
    @JvmField
    val a: Class<*> = jClass

    override fun b(): Class<*> = a

    override fun equals(other: Any?): Boolean = other is j_2 && a == other.a

    override fun hashCode(): Int = a.hashCode()

    override fun toString(): String = "$a (Kotlin reflection is not available)"
}
