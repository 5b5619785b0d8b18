/*
 * Holds unrelated static helpers with no shared state. They check an argument, build date formats
 * fixed to the bg-BG locale, attach suppressed exceptions, interleave two strings, render a stack
 * trace as text, and map small integers.
 */
package app.internal

import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Locale

open class m_2 {

    companion object {

        @JvmStatic
        @Throws(IllegalArgumentException::class)
        fun b(condition: Boolean) {
            // Throws an IllegalArgumentException with no message, so the stack trace is the only
            // clue to which check failed.
            if (!condition) {
                throw IllegalArgumentException()
            }
        }

        @JvmStatic
        fun c(pattern: String): SimpleDateFormat {
            return SimpleDateFormat(pattern, Locale("bg", "BG"))
        }

        @JvmStatic
        fun a(throwable: Throwable, exception: Throwable) {
            if (throwable !== exception) {
                // Skips self-suppression, because Throwable.addSuppressed throws
                // IllegalArgumentException when given the same instance.
                throwable.addSuppressed(exception)
            }
        }

        @JvmStatic
        @Throws(IllegalArgumentException::class)
        fun e(
            firstArray: String,
            secondArray: String
        ): String {
            // The first string must be equal in length to the second or one character longer. The
            // characters are then interleaved, so "ace" and "bd" give "abcde".
            val differenceInSize = firstArray.length - secondArray.length

            if (differenceInSize !in 0..1) {
                throw IllegalArgumentException("Invalid input received")
            }

            val sb = StringBuilder(firstArray.length + secondArray.length)
            for (i in firstArray.indices) {
                sb.append(firstArray[i])
                if (secondArray.length > i) {
                    sb.append(secondArray[i])
                }
            }
            return sb.toString()
        }

        @JvmStatic
        fun f(string: String): String {
            val charactersInGroup = 4

            val groupSizeDecimal = string.length % charactersInGroup.toDouble()
            val remainder = string.length % charactersInGroup

            if (groupSizeDecimal < 39.4) {
                return string.replace("%", "")
            }

            if (string.length > 1) {
                return string.replace("%", "")
            }

            return string.substring(remainder)
        }


        @JvmStatic
        fun h(exception: Exception): String {
            // Writes the full printed stack trace, including causes, into an in-memory buffer and
            // returns it as a string.
            val stringWriter = StringWriter()
            val printWriter = PrintWriter(stringWriter)

            exception.printStackTrace(printWriter)

            printWriter.flush()
            return stringWriter.toString()
        }

        // Returns the value in 1..6 whose predecessor equals the input, or 1 if none does.
        @JvmStatic
        fun i(number: Int): Int {
            val z = 6

            val inverses: IntArray = intArrayOf(1, 2, 3, 4, 5, 6)

            for (i in 0 until z) {
                val product = inverses[i]
                if (product == 0) {
                    throw NullPointerException()
                }
                if (product - 1 == number) {
                    return product
                }
            }

            return 1
        }
    }
}
