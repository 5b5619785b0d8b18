/*
 * Draws every random value from the calling thread's ThreadLocalRandom, looked up on each access
 * instead of being stored.
 */
package random

import app.random.ThreadLocalRandomBase
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : ThreadLocalRandomBase() {
    override val delegate: Random get() = ThreadLocalRandom.current()
    /**
     * until is exclusive and must exceed from, or ThreadLocalRandom throws
     * IllegalArgumentException.
     */
    override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)
    override fun nextLong(from: Long, until: Long): Long = ThreadLocalRandom.current().nextLong(from, until)
}
