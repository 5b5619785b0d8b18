/*
 * Marker states: STATE_REG is the starting value, and nothing moves the state out of the other
 * two.
 */
package app.coroutine.select

import app.ui.behavior.TaggedHolder

// States held by a SelectImplementation.
@JvmField
val STATE_REG = TaggedHolder("STATE_REG", 10)

@JvmField
val STATE_COMPLETED = TaggedHolder("STATE_COMPLETED", 10)

@JvmField
val STATE_CANCELLED = TaggedHolder("STATE_CANCELLED", 10)
