/*
 * Declares an empty class whose constructor takes one message string.
 */
package util.either

class ErrorMessage (message:String) {
}
