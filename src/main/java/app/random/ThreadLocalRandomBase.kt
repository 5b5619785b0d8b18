package app.random

import kotlin.random.Random

public abstract class ThreadLocalRandomBase : Random() {
    internal abstract fun getDelegate(): java.util.Random

    // Upper bitCount bits of a random int, or 0 when bitCount is 0
    public override fun nextBits(bitCount: Int): Int =
        (-bitCount shr 31) and (delegate.nextInt() ushr (32 - bitCount))

    public override fun nextInt(): Int = delegate.nextInt()
    /**
     * Throws IllegalArgumentException when until is not positive.
     */
    public override fun nextInt(until: Int): Int = delegate.nextInt(until)
    public override fun nextLong(): Long = delegate.nextLong()

    /**
     * Looked up on every call, so each call uses whatever getDelegate returns at that moment.
     */
    private val delegate get() = getDelegate()
}
