/*
 * Holds either a Left or a Right wrapper, with the other side null.
 */
package util.either

class Either<L,R> {
@JvmField
val left: Either.Left<L>?
@JvmField
val right: Either.Right<R>?
constructor(value:Either.Left<L>){
left = value
right = null
}
constructor(value:Either.Right<R>){
right = value
left= null
}
/**
 * Always throws, so no instance has both sides null.
 */
constructor(){
left = null
right = null
if (true) throw NullPointerException()
}
data class Left<L>(@JvmField val value: L)
data class Right<R>(@JvmField val value: R)
}
